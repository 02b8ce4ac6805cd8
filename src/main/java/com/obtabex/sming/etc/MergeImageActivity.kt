/*
 * Forwards images shared to this screen on to MergeService, then closes at once without showing
 * any UI of its own.
 */
package com.obtabex.sming.etc

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class MergeImageActivity : AppCompatActivity( ) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Before Android O a plain startService is allowed. From O on, the service must be started
        // as a foreground service, and it then has to call startForeground promptly.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val intent = Intent( this@MergeImageActivity, MergeService::class.java )
            // The copied clip data carries the shared URIs, and the read grant lets the service
            // open them.
            intent.clipData = this@MergeImageActivity.intent.clipData
            intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION )
            this@MergeImageActivity.startService( intent )
        }
        else {
            val intent = Intent( this@MergeImageActivity, MergeService::class.java )
            intent.clipData = this@MergeImageActivity.intent.clipData
            intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION )
            ContextCompat.startForegroundService(this@MergeImageActivity, intent)
        }
        finish()
    }
}
