/*
 * Combines a batch of shared images into one grid bitmap with a black background, six images per
 * row, and saves it as a JPEG. onStartCommand sizes the panel from the clip item count and queues
 * each item's URI with its target cell; startForeground then starts the work through doPending.
 * doPending takes one item at a time, draws it on a worker thread, and posts back through
 * pendingHandler to take the next, so images are drawn onto the shared canvas one after another.
 * Once the queue is empty, it writes and scans the file, posts a completion notification and stops
 * the service.
 */
package com.obtabex.sming.etc

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.obtabex.sming.Constant
import com.obtabex.sming.R
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedList
import kotlin.math.ceil

class MergeService : Service( ) {
    companion object {
        val EXTRA_STICKER_INFO = "EXTRA_STICKER_INFO"
    }

    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    /**
     * Filled in onStartCommand and drained by one item per doPending call; its size feeds the
     * progress notification.
     */
    private val attachQueue = LinkedList<AttachInfo>( )
    
    private val columnCount = 6
    private val imageDefaultRatio = 0.9756f
    private val panelDefaultWidth = 2000

    /**
     * Null outside a merge. It is created along with its canvas in onStartCommand, and is recycled
     * and cleared once saved.
     */
    private var currentPanel : Bitmap? = null;
    private lateinit var currentPanelCanvas : Canvas

    /**
     * Counts only images that decoded and were drawn without error; the final notification shows
     * it.
     */
    private var attachedCount = 0
    /**
     * While true, further start requests that carry images are ignored rather than added to the
     * running batch.
     */
    private var isForeground = false

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if( intent == null ) {
            return START_NOT_STICKY
        }
        // A null clipData gives -1 here, so a null clip and an empty clip both fall through to the
        // stop path below.
        if( 0 < ( intent.clipData?.itemCount ?: -1 ) ) {
            if( !isForeground ) {
                // create panel
                val panelWidth = panelDefaultWidth
                // With a width of 2000 and 6 columns, each cell is 333 pixels wide, which leaves 2
                // pixels unused on the right. The height is 333 * 0.9756 = 324.87, truncated to
                // 324.
                val cellWidth = panelWidth / columnCount
                val cellHeight = ( cellWidth * imageDefaultRatio ).toInt( )
                // Rows are rounded up, so 7 images give 2 rows and a panel 648 pixels high.
                val rowCount = ceil( intent.clipData!!.itemCount.toDouble( ) / columnCount.toDouble( ) ).toInt( )
                val panelHeight = rowCount * cellHeight

                // RGB_565 has no alpha channel. Erasing to black means that cells left empty or
                // failed stay black.
                currentPanel = Bitmap.createBitmap( panelWidth, panelHeight, Bitmap.Config.RGB_565 )
                currentPanel!!.eraseColor( android.graphics.Color.BLACK )

                currentPanelCanvas = Canvas( currentPanel!! )

                // ready to draw images
                for( index in 0 until intent.clipData!!.itemCount ) {
                    val imageUri = intent.clipData!!.getItemAt( index ).uri

                    // Index 6, for example, lands at column 0, row 1, which is Rect(0, 324, 332,
                    // 647).
                    val col = index % columnCount
                    val row = index / columnCount
                    val attachPosition = Rect(
                        col * cellWidth, row * cellHeight,
                        col * cellWidth + cellWidth - 1, row * cellHeight + cellHeight - 1
                    )
                    attachQueue.add( AttachInfo( imageUri, attachPosition ) )
                }

                Toast.makeText( this@MergeService, "${intent.clipData!!.itemCount }장 떡짤 합치기 시작!", Toast.LENGTH_LONG ).show()
                // Nothing has been drawn yet; drawing only begins from here.
                startForeground( )

                return START_NOT_STICKY
            }
        }
        // A foreground start must be answered with startForeground even when there is nothing to
        // merge, so the notification is shown and removed at once and the service stops.
        if( !isForeground ) {
            startForeground( 1999, NotificationCompat.Builder( this@MergeService, "default" ).setSmallIcon( R.drawable.status_rec_music ).build( ) )
            stopForeground( true )
            stopSelf( )
        }
        return START_NOT_STICKY
    }

    /**
     * Resets the success counter, posts the ongoing notification under id 1999, which doPending
     * later updates, and starts the first attachment.
     */
    private fun startForeground( ) {
        isForeground = true
        attachedCount = 0
        val builder = NotificationCompat.Builder( this@MergeService, "default" )
        builder.setContentTitle( "떡짤 합치는 중" )
        builder.setContentText( "떡판 짜는 중" )
        builder.setSmallIcon( R.drawable.status_rec_music )
        builder.setOngoing( true )
        startForeground( 1999, builder.build( ) )

        doPending( )
    }

    /**
     * Created while the service is being constructed, so it is bound to the main thread's looper.
     * Each message sent from a worker thread runs the next doPending there.
     */
    val pendingHandler = Handler( Handler.Callback {
        doPending( )
        true
    } )

    private fun doPending( ) {
        val builder = NotificationCompat.Builder( this@MergeService, "default" )
        builder.setContentTitle( "떡판 붙이는 중" )
        builder.setContentText( "${attachQueue.size}개 남음" )
        builder.setSmallIcon( R.drawable.status_rec_music )
        builder.setOngoing( true )
        val notiManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        if( attachQueue.isNotEmpty( ) ) {
            val attachInfo = attachQueue.poll( )
            // Shows how many items are still waiting after the one just taken.
            builder.setNumber( attachQueue.size )

            notiManager.notify( 1999, builder.build( ) )

            // attach one image off the main thread, then continue with the next one
            Thread {
                // Any failure, such as an unreadable URI or an image that cannot be decoded, is
                // printed and skipped, and that cell stays black. The handler message is still
                // sent, so the queue keeps draining.
                try {
                    attachImage(attachInfo)
                    attachedCount++
                } catch( ex : Throwable ) {
                    ex.printStackTrace(  )
                }
                pendingHandler.obtainMessage( 0, null ).sendToTarget( )
            }.start()
        }
        else {
            // save file
            val saveFolder = File( Constant.getSmingFolder(), "떡짤" )
            if (!saveFolder.exists() || !saveFolder.isDirectory) {
                saveFolder.mkdirs()
            }
            // The name is merge_ followed by the local time down to the second.
            val saveFile = File(
                saveFolder,
                "merge_"+ SimpleDateFormat("_yyMMdd_HHmmss_").format(Calendar.getInstance().time) +".jpg"
            )

            if( currentPanel != null ) {
                // Saved at JPEG quality 100. Recycling afterwards frees the pixel memory, and the
                // field is then cleared so that a later batch builds a fresh panel.
                FileOutputStream(saveFile).use { currentPanel!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                currentPanel!!.recycle()
            }

            currentPanel = null

            // The callback runs after the scan finishes, and the uri it passes is what a tap on
            // the notification opens.
            MediaScannerConnection.scanFile( this@MergeService, arrayOf( saveFile.absolutePath ), null ) { path, uri ->
                builder.setContentTitle( "떡짤 다 합쳤어요!" )
                builder.setContentText( "${ attachedCount }개 합쳤어요!" )
                builder.setNumber( attachedCount )

                val actIntent = Intent( Intent.ACTION_VIEW, uri )
                builder.setContentIntent( PendingIntent.getActivity( this, 0, actIntent, 0 ) )

                builder.setOngoing( false )
                builder.setVibrate( longArrayOf( 0 ) )
                builder.setPriority( NotificationCompat.PRIORITY_HIGH )
                builder.setAutoCancel( true )

                // Uses an id separate from 1999, so this notification stays after
                // stopForeground(true) removes the ongoing one.
                notiManager.notify( 998, builder.build() )

                // Stopping only here keeps the service alive until the scan has answered.
                stopSelf( )
            }

            // These lines run right after the scan is requested, before its callback. Resetting
            // isForeground lets a new batch start.
            isForeground = false
            stopForeground( true )
        }
    }

    private fun attachImage( attachInfo: AttachInfo ) {
        // Throws if the resolver returns no stream; the catch in doPending absorbs the exception.
        val attachImageStream = contentResolver.openInputStream( attachInfo.uri )!!
        val opt = BitmapFactory.Options( )
        opt.inMutable = true

        // decodeStream returns null for data it cannot decode, and the !! turns that into an
        // exception.
        val currentImage = attachImageStream.use { BitmapFactory.decodeStream( it, Rect( ), opt ) }!!

        // The whole source image is scaled into the cell rect, so the image's own aspect ratio is
        // not kept.
        currentPanelCanvas.drawBitmap(
            currentImage,
            Rect( 0, 0, currentImage.width, currentImage.height ),
            attachInfo.attachPosition,
            android.graphics.Paint( )
        )
        currentImage.recycle( )
    }

    /**
     * Reads the _display_name column and strips the last extension. For example, "photo.jpg" gives
     * "photo" and "a.tar.gz" gives "a.tar". Returns null when there is no row or the name is
     * blank.
     */
    fun getFileName( uri: Uri ) : String? {
        val cursor : Cursor? = contentResolver.query( uri, arrayOf( "_display_name" ), null, null, null )
        val name = if( cursor != null && cursor.moveToNext( ) ) cursor.getString( 0 ) else null
        cursor?.close( )
        if( name == null || name.isBlank( ) ) {
            return null
        }
        // strip the extension, if there is one
        val dotIndex = name.lastIndexOf( "." )
        return if( dotIndex < 0 ) name else name.substring( 0, dotIndex )
    }

    /**
     * Reads the _data column and returns the folder that contains that path, or null when there is
     * no row or the value is null.
     */
    fun getFilePath( uri: Uri ) : String? {
        val cursor : Cursor? = contentResolver.query( uri, arrayOf( "_data" ), null, null, null )
        val path = if( cursor != null && cursor.moveToNext( ) ) cursor.getString( 0 ) else null
        cursor?.close( )
        return if( path != null ) File( path ).parent else null
    }

    /**
     * One queued job: the image to read and the panel cell it is scaled into.
     */
    class AttachInfo( val uri : Uri, val attachPosition : Rect )
}
