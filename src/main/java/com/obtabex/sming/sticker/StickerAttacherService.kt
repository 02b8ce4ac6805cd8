/*
 * Stamps stickers onto a queue of images, one at a time, while running in the foreground.
 * onStartCommand pairs each clip-data image with a sticker layout parsed from the string extras,
 * adds the pairs to attachQueue and starts the chain once. doPending takes one entry and runs
 * attachSticker on a new thread. That thread posts to pendingHandler, which media-scans the saved
 * file and calls doPending again. The worker thread never touches attachQueue. When the queue is
 * empty, a summary notification shows attachedCount and the service stops itself.
 */
package com.obtabex.sming.sticker

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.obtabex.sming.Constant
import com.obtabex.sming.R
import java.io.File
import java.io.FileOutputStream
import java.util.LinkedList

class StickerAttacherService : Service() {

    companion object {
        val EXTRA_STICKER_INFO = "EXTRA_STICKER_INFO"
    }

    /**
     * Set by startForeground and cleared when doPending finds the queue empty. Later start
     * commands only enqueue while the chain is running.
     */
    private var isForeground = false
    /**
     * Counts the images saved in the current run. It is reset in startForeground and shown in the
     * final notification.
     */
    private var attachedCount = 0
    private val attachQueue = LinkedList<Pair<Uri, List<StickerAttachInfo>>>()

    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) : Int {
        if(intent == null)
            return START_NOT_STICKY

        // Elvis binds tighter than <=, so missing clip data becomes -1 and is rejected, just like
        // zero items.
        if(intent.clipData?.itemCount?:-1 <= 0)
            return START_NOT_STICKY

        // Each string becomes one sticker list, so infos is a list of lists with one entry per
        // string.
        val infos = intent.getStringArrayExtra(EXTRA_STICKER_INFO)?.map {
            StickerManager.toAttachInfo(it)
        }

        if(infos.isNullOrEmpty())
            return START_NOT_STICKY

        // 이미지 취합.
        for(i in 0 until intent.clipData!!.itemCount) {
            val uri = intent.clipData!!.getItemAt(i).uri
            // Image i uses infos[i] when there is one, otherwise infos[0]. For example, three
            // images with a single string all get the same layout.
            attachQueue.add(Pair(uri, if(i < infos.size) infos[i] else infos[0]))
        }

        Toast.makeText(this, "이미지 ${intent.clipData!!.itemCount}장에 스티커 붙이기 시작!", Toast.LENGTH_SHORT).show()

        // If the chain is already running, the new entries are drained by it instead of starting a
        // second one.
        if(!isForeground) {
            startForeground()
        }

        return START_NOT_STICKY
    }

    private fun startForeground() {
        isForeground = true
        attachedCount = 0
        val builder = NotificationCompat.Builder(this, "default")
        builder.setContentTitle("스티커 붙이는 중")
        builder.setContentText("열심히 붙이는 중")
        builder.setSmallIcon(R.drawable.status_rec_music)
        builder.setOngoing(true)

        // Uses the same id 999 as the progress updates in doPending, so those updates replace this
        // notification.
        startForeground(999, builder.build())

        doPending()
    }

    /**
     * Runs after each worker thread finishes. obj is the saved path, or null if the attach failed.
     * A scan happens only for a real path, but the next entry starts either way.
     */
    val pendingHandler = Handler {
        (it.obj as String?)?.let {
            MediaScannerConnection.scanFile(this, arrayOf(it), null) { path, uri ->

            }
        }

        doPending()
        true
    }

    private fun doPending() {
        val builder = NotificationCompat.Builder(this, "default")
        builder.setContentTitle("스티커 붙이는 중")
        builder.setContentText("열심히 붙이는 중")
        builder.setSmallIcon(R.drawable.status_rec_music)
        builder.setOngoing(true)

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if(attachQueue.isNotEmpty()) {
            val entry = attachQueue.poll()

            // Shows how many entries remain after the one just taken.
            builder.setNumber(attachQueue.size)

            manager.notify(999, builder.build())

            // One thread per entry. The next entry only starts when this thread's message reaches
            // pendingHandler, so images are processed in order.
            Thread {
                var path : String? = null
                try {
                    if(entry.second != null)
                        path = attachSticker(entry.first, entry.second)
                    // Reached only if attachSticker returned without throwing.
                    attachedCount++
                } catch (t : Throwable) {
                    t.printStackTrace()
                }

                pendingHandler.obtainMessage(0, path).sendToTarget()
            }.start()
        } else {
            // 끝났다.
            isForeground = false
            // Removes the progress notification. The summary uses id 998, so it stays after the
            // service stops.
            stopForeground(true)

            builder.setContentTitle("스티커 다 붙였어요!")
            builder.setContentText("${attachedCount}개 붙였어요!")
            builder.setNumber(attachedCount)
            builder.setContentIntent(PendingIntent.getActivity(this, 0, Intent(), 0))

            builder.setOngoing(false)
            builder.setVibrate(longArrayOf(0))
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            builder.setAutoCancel(true)

            manager.notify(998, builder.build())

            stopSelf()
        }
    }

    /**
     * Decodes the image, draws the stickers on it and saves a PNG, then returns the PNG's absolute
     * path. The file goes into the original's folder or, if that is unknown, into a subfolder of
     * Constant.getSmingFolder(). A null stream or a bitmap that fails to decode throws through the
     * !! operators, and doPending catches the exception.
     */
    private fun attachSticker(uri: Uri, attachInfo: List<StickerAttachInfo>) : String {
        val stream = contentResolver.openInputStream(uri)!!
        val fileName = getFileName(uri) ?: "external_image"
        val filePath = getFilePath(uri)

        val bitmap : Bitmap = stream.use {
            BitmapFactory.decodeStream(it, Rect(), BitmapFactory.Options().apply {
                // A mutable bitmap is needed so the Canvas can draw onto it.
                inMutable = true
            })
        }!!

        val canvas = Canvas(bitmap)

        StickerManager.getInstance().drawStickers(this, canvas, attachInfo)

        var folder = filePath?.let {
            File(it)
        }?: File(Constant.getSmingFolder(), "스티커 붙인 외부이미지들")

        if(!folder.exists() || !folder.isDirectory)
            folder.mkdirs()

        var file = File(folder, "${fileName}_sticker.png")
        var fileLetter = 1
        // Avoids overwriting an existing file. For example: photo_sticker.png, then
        // photo_sticker1.png, then photo_sticker2.png.
        while(file.exists()) {
            file = File(folder, "${fileName}_sticker" + (fileLetter++).toString() + ".png")
        }

        FileOutputStream(file).use { os ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
        }

        return file.absolutePath
    }

    /**
     * Returns the display name without its last extension, so "a.b.jpg" becomes "a.b". Returns
     * null when there is no row or the name is blank.
     */
    fun getFileName(uri: Uri) : String? {
        val cursor = contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DISPLAY_NAME), null, null, null)
        var name : String? = null
        if(cursor?.moveToNext() == true)
            name = cursor.getString(0)
        cursor?.close()

        return name?.let {
            if(it.isBlank())
                null
            else {
                // 확장자가 없으면 이름 그대로 사용
                val dotIndex = it.lastIndexOf(".")
                if(dotIndex < 0) it else it.substring(0, dotIndex)
            }
        }
    }

    /**
     * Returns the parent folder of the DATA column path, or null when there is no row or the value
     * is null.
     */
    fun getFilePath(uri: Uri) : String? {
        val cursor = contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
        var path : String? = null
        if(cursor?.moveToNext() == true)
            path = cursor.getString(0)
        cursor?.close()

        return path?.let {
            File(it).parent
        }
    }
}
