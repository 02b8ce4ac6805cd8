package com.obtabex.sming

import android.os.Environment
import java.io.File

object Constant {
    /** The folder the app saves its images in. */
    @JvmStatic
    fun getSmingFolder(): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sming")
}
