package com.obtabex.sming

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

class SmingApplication : Application() {
    companion object {
        private lateinit var instance: SmingApplication

        @JvmStatic
        fun getPreference(): SmingPreference =
            SmingPreference(instance.getSharedPreferences("sming", Context.MODE_PRIVATE))

        /** The app's name and version and the Android version, sent as the User-Agent header. */
        @JvmStatic
        fun getUserAgent(): String {
            val versionName = instance.packageManager.getPackageInfo(instance.packageName, 0).versionName
            return "${instance.getString(R.string.app_name)}/$versionName (Android ${Build.VERSION.RELEASE})"
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The services post their notifications to this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("default", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }
}
