package com.obtabex.sming

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.obtabex.sming.banner.BannerService
import com.obtabex.sming.databinding.ActivityMainBinding
import com.obtabex.sming.sticker.StickerAttacherActivity

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        // getRoot() is the top FrameLayout; the binding's root field is the ConstraintLayout inside.
        setContentView(binding.getRoot())
        setSupportActionBar(binding.toolbar)
        BannerService.requestBannerInfo(this)

        binding.startstop.setOnClickListener { startStop() }
        binding.editSticker.setOnClickListener { startActivity(Intent(this, StickerAttacherActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()
        binding.startstop.isActivated = ScreenCaptureService.isRunning
    }

    private fun startStop() {
        val intent = Intent(this, MediaSessionListenService::class.java)
        if (ScreenCaptureService.isRunning) {
            startService(intent.setAction(ScreenCaptureService.ACTION_STOP))
        } else if (MediaSessionListenService.isAvailable(this)) {
            ContextCompat.startForegroundService(this, intent.setAction(ScreenCaptureService.ACTION_START))
        } else {
            startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
            return
        }
        binding.startstop.isActivated = intent.action == ScreenCaptureService.ACTION_START
    }
}
