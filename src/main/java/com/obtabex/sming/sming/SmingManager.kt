package com.obtabex.sming.sming

import com.obtabex.sming.SmingApplication
import java.security.MessageDigest

/**
 * The capture settings, read from the app's preferences on each use.
 */
class SmingManager private constructor() {
    companion object {
        private val instance = SmingManager()

        @JvmStatic
        fun getInstance() = instance
    }

    /** "2" always, "1" only while the screen is off or locked, any other value never. */
    val recordType: String
        get() = SmingApplication.getPreference().getString("prefKeyRecordType", "1")

    val isVibrateFirstShot: Boolean
        get() = SmingApplication.getPreference().getBoolean("prefKeyVibrateFirstShot", false)

    val isVibrateSongEnd: Boolean
        get() = SmingApplication.getPreference().getBoolean("prefKeyVibrateSongEnd", false)

    val vibratePattern = longArrayOf(0, 200, 100, 200)

    /** The check string put in the QR beside the text: the first 16 hex digits of its SHA-256. */
    fun encode(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }.substring(0, 16)
}
