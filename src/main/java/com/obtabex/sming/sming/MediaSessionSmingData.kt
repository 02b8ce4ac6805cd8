/*
 * Tracks a song played through a media session, adding the player package and playback position to
 * SmingData. On YouTube, an early backward jump restarts shot timing, while a later one is
 * ignored. Relaunch and near-end flags only go from false to true.
 */
package com.obtabex.sming.sming

import android.util.Log

class MediaSessionSmingData(
    val playerPKG: String,
    artist: String,
    song: String,
    duration: Long
) : SmingData(artist, song, duration) {
    companion object {
        private const val YOUTUBE_NEAR_START = 40000
    }

    var playerRelaunched: Boolean = false
        private set

    var songNearEndMarked : Boolean = false
        private set

    var lastPosition : Long = 0
        set(value) {
            // Drops YouTube backward jumps taken as ads, e.g. going from 50000 to 10000 keeps
            // 50000.
            if (!isYoutubeMiddleAd(value)) field = value
        }

    // On YouTube, a backward jump after the start of the video is taken as a mid-roll ad
    private fun isYoutubeMiddleAd(value: Long): Boolean = isYoutube() && lastPosition > YOUTUBE_NEAR_START && value < lastPosition

    fun markRelaunched() {
        playerRelaunched = true
    }

    fun markSongNearEnd() {
        Log.d("YYY_d", "markSongNearEnd markSongNearEnd markSongNearEnd")

        songNearEndMarked = true
    }

    /**
     * With duration 200000 and lastPosition 196000 the gap 4000 is under 5000, so it is near the
     * end.
     */
    override fun isNearEnd(): Boolean = when(duration > 0) {
        true -> duration - lastPosition < 5000
        else -> super.isNearEnd()
    }

    /**
     * Compares against the stored lastPosition, so call this before assigning the new position.
     */
    fun onNewPosition(position: Long) {
        if (isYoutube() && position < lastPosition && lastPosition < YOUTUBE_NEAR_START && !songNearEndMarked) {
            Log.d("YYY_d", "youtube onNewPosition isYoutube - ${isYoutube()}")
            Log.d("YYY_d", "youtube onNewPosition position - $position")
            Log.d("YYY_d", "youtube onNewPosition lastPosition - $lastPosition")
            reset()
        }
    }

    private fun reset() {
        Log.d("YYY_d", "youtube reset")
        startShotBitmap = null
        startMills = System.currentTimeMillis()
    }

    private var lastShotTaken = false

    override fun acceptNewShot(): Boolean {
        var shotAccept = super.acceptNewShot()
        // After a relaunch, grants one extra shot that the base rule refused, while the position
        // is under 4600.
        if (!shotAccept && playerRelaunched && !lastShotTaken && lastPosition < 4600) {
            lastShotTaken = true
            shotAccept = true
        }
        return shotAccept
    }

    fun isYoutube() = playerPKG == "com.google.android.youtube"
}
