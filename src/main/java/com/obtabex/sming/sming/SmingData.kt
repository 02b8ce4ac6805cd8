package com.obtabex.sming.sming

import android.graphics.Bitmap

/**
 * One song being captured: its start shot, its end shot, and whether its proof is saved.
 */
open class SmingData(val artist: String, val song: String, val duration: Long) {
    companion object {
        /** With no duration the end is unknown: a song counts as near its end once played this long. */
        const val NEAR_END_WITHOUT_DURATION = 60_000L
    }

    var isPending = false
    var startMills = System.currentTimeMillis()
    var startShotBitmap: Bitmap? = null
    var endShotBitmap: Bitmap? = null
        private set
    var isDropped = false

    fun beforeFirstShot() = startShotBitmap == null

    /** The first shot becomes the start shot, a later one the end shot. */
    fun putNewShot(bitmap: Bitmap) {
        if (startShotBitmap == null) {
            startShotBitmap = bitmap
        } else {
            endShotBitmap = bitmap
        }
    }

    /** The start shot first, then the end shot once the song is near its end. */
    open fun acceptNewShot(): Boolean = startShotBitmap == null || endShotBitmap == null && isNearEnd()

    open fun isNearEnd(): Boolean = System.currentTimeMillis() - startMills >= NEAR_END_WITHOUT_DURATION

    fun checkDropTime() = endShotBitmap != null

    fun canDrop() = !isDropped
}
