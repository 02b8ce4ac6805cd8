package com.obtabex.sming

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** A PNG image of the given size. */
fun png(width: Int, height: Int): ByteArray =
    ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

/** A PNG file of the given size, as a gallery holds it. */
fun pngFile(file: File, width: Int, height: Int): Uri {
    file.writeBytes(png(width, height))
    return Uri.fromFile(file)
}

/** What a gallery sends when sharing images: EXTRA_STREAM, which the system also puts in clipData. */
fun galleryShare(uris: List<Uri>) = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
    type = "image/*"
    putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
    if (uris.isNotEmpty()) {
        clipData = ClipData.newRawUri(null, uris[0]).also { clip -> uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) } }
    }
}
