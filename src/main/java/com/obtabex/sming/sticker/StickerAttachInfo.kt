package com.obtabex.sming.sticker

/**
 * One sticker placed on an image. sticker indexes StickerManager.STICKER_IMAGES; x and y are the
 * sticker's centre as fractions of the image's width and height, and size its width as a fraction
 * of the image's width, so one set fits images of any size. alpha runs from 0 to 255.
 */
data class StickerAttachInfo(val sticker: Int, val x: Float, val y: Float, val size: Float, val alpha: Int) {
    companion object {
        @JvmStatic
        fun fromPrefString(string: String): StickerAttachInfo {
            val parts = string.split(",")
            return StickerAttachInfo(parts[0].toInt(), parts[1].toFloat(), parts[2].toFloat(), parts[3].toFloat(), parts[4].toInt())
        }
    }

    /** The stored string that fromPrefString reads back. */
    override fun toString() = "$sticker,$x,$y,$size,$alpha"
}
