/*
 * Loads a banner image from a file and joins it above or below another bitmap, scaled to that
 * bitmap's width, into a new RGB_565 bitmap. isValid decodes the file once and discards the
 * result, so a path can be checked before an instance is built. The banner itself is decoded
 * lazily on the first attach call and then reused by both attach methods. Neither attach method
 * changes the input bitmap; each returns a fresh, taller bitmap.
 */
package com.obtabex.sming.sticker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import java.io.File

class BannerAttachInfo(val bannerFilePath: String) {
    companion object {
        @JvmStatic
        fun isValid(filePath: String): Boolean {
            return try {
                if (!File(filePath).exists())
                    return false

                // Decoding returns null for files that are not readable images; the bitmap is
                // recycled at once because it only serves as a test.
                val bitmap = BitmapFactory.decodeFile(filePath) ?: return false
                bitmap.recycle()
                true
            } catch (ex: Throwable) {
                ex.printStackTrace()
                false
            }
        }
    }

    /**
     * Decoded once on first access and kept for the life of this object.
     */
    val bannerBitmap: Bitmap by lazy {
        BitmapFactory.decodeFile(bannerFilePath)
    }

    fun attachTopBanner(bitmap: Bitmap): Bitmap {
        val drawWidth = bitmap.width
        val drawHeight = bitmap.height

        // The banner is stretched to the source width, keeping its aspect ratio. Example: source
        // 1080 wide, banner 540x100 gives scale 2.0 and bannerHeight 200, so output is 1080 x
        // (height + 200); toInt truncates any fraction.
        val scale: Float = bitmap.width.toFloat() / bannerBitmap.width
        val bannerWidth = drawWidth
        val bannerHeight = (scale * bannerBitmap.height).toInt()

        val attachBitmap = Bitmap.createBitmap(drawWidth,
            drawHeight + bannerHeight,
            Bitmap.Config.RGB_565)

        val canvas = Canvas(attachBitmap)

        // Fills the canvas black before either bitmap is drawn.
        attachBitmap.eraseColor(Color.BLACK)
        // Shifts the source down by bannerHeight, leaving the top strip for the banner.
        canvas.drawBitmap(bitmap, 0f, bannerHeight.toFloat(), null)
        // Source and destination Rects scale the whole banner into the strip from y 0 to
        // bannerHeight.
        canvas.drawBitmap(bannerBitmap,
            Rect(0, 0, bannerBitmap.width, bannerBitmap.height),
            Rect(0, 0, bannerWidth, bannerHeight),
            null)

        return attachBitmap
    }

    fun attachBanner(bitmap: Bitmap): Bitmap {
        val drawWidth = bitmap.width
        val drawHeight = bitmap.height

        val scale: Float = bitmap.width.toFloat() / bannerBitmap.width
        val bannerWidth = drawWidth
        val bannerHeight = (scale * bannerBitmap.height).toInt()

        val attachBitmap = Bitmap.createBitmap(drawWidth,
            drawHeight + bannerHeight,
            Bitmap.Config.RGB_565)

        val canvas = Canvas(attachBitmap)

        attachBitmap.eraseColor(Color.BLACK)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        // Banner goes into the strip just below the source, from drawHeight to drawHeight +
        // bannerHeight.
        canvas.drawBitmap(bannerBitmap,
            Rect(0, 0, bannerBitmap.width, bannerBitmap.height),
            Rect(0, drawHeight, bannerWidth, drawHeight + bannerHeight),
            null)

        return attachBitmap
    }

    override fun toString(): String = bannerFilePath
}
