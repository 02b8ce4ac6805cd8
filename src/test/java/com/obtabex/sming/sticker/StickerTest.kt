/*
 * Covers the sticker flow from a gallery share. With no saved set, StickerDialogActivity asks
 * StickerAttacherActivity for a result. There the user puts stickers on the board, can drag one to
 * the trash, and attach saves the set in StickerManager and returns it as JSON. The dialog then
 * starts StickerAttacherService, which stamps every shared image into a folder under the sming
 * folder. With saved sets, the dialog lists them and sends either one set for all images or a
 * random set per image. Other tests check that the JSON round-trips and how the set list selects
 * and deletes.
 */
package com.obtabex.sming.sticker

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.obtabex.sming.Constant
import com.obtabex.sming.R
import com.obtabex.sming.galleryShare
import com.obtabex.sming.pngFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

// A phone's screen: Robolectric's default one leaves the sticker screen no room for the image.
@Config(qualifiers = "w360dp-h740dp")
@RunWith(RobolectricTestRunner::class)
class StickerTest {
    /**
     * manager is StickerManager's single instance, which both the tests and the activities use.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val manager = StickerManager.getInstance()
    private val folder get() = File(Constant.getSmingFolder(), "스티커 붙인 외부이미지들")

    private fun image(name: String) = pngFile(File(app.cacheDir, name), 200, 100)

    private fun share(vararg uris: Uri) = galleryShare(uris.toList())

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * findViewHolderForAdapterPosition only finds rows that are laid out, so callers make the
     * activity visible and idle first.
     */
    private fun child(recycler: RecyclerView, position: Int): View = recycler.findViewHolderForAdapterPosition(position)!!.itemView

    /** Runs the service that the last step started, until it has saved the given number of files. */
    private fun runAttacherService(files: Int): Intent {
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildService(StickerAttacherService::class.java, intent).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 10_000
        while ((folder.list()?.size ?: 0) < files && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        return intent
    }

    /**
     * Each sticker sits at the centre (0.5, 0.5) with scale 0.25 and alpha 255. The set id is 0.
     */
    private fun set(vararg stickers: Int) = StickerAttachSet(0L, stickers.map { StickerAttachInfo(it, 0.5f, 0.5f, 0.25f, 255) })

    @Test
    fun firstShareMakesASetOnTheBoardAndStampsEveryImage() {
        val dialog = Robolectric.buildActivity(StickerDialogActivity::class.java, share(image("a.png"), image("b.png"))).setup().get()
        // The share holds two images and the manager has no saved set here, so the dialog is
        // expected to ask the attacher for a result.
        val request = shadowOf(dialog).nextStartedActivityForResult
        assertEquals(StickerAttacherActivity::class.java.name, request.intent.component!!.className)

        val attacher = Robolectric.buildActivity(StickerAttacherActivity::class.java, request.intent).setup().visible().get()
        idle()
        val stickers = attacher.findViewById<RecyclerView>(R.id.recycler_sticker)!!
        val board = attacher.findViewById<android.view.ViewGroup>(R.id.sticker_board)!!
        (0..2).forEach { child(stickers, it).performClick() }
        assertEquals(3, board.childCount)
        // Drag the last sticker onto the trash.
        val sticker = board.getChildAt(2)
        val trash = attacher.findViewById<View>(R.id.trash)!!
        // dx and dy run from the sticker's centre to the trash's centre. The events use the
        // sticker's own coordinates, starting at 0,0 and then moving by that offset.
        val dx = (trash.left + trash.right) / 2f - (sticker.x + sticker.layoutParams.width / 2f)
        val dy = (trash.top + trash.bottom) / 2f - (sticker.y + sticker.layoutParams.height / 2f)
        val time = SystemClock.uptimeMillis()
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, 0f, 0f), Triple(MotionEvent.ACTION_MOVE, dx, dy), Triple(MotionEvent.ACTION_UP, dx, dy))) {
            sticker.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        assertEquals(2, board.childCount)

        // Only stickers 0 and 1 remain, still at the centre. attach saves them as the single set
        // and returns their JSON as the result.
        attacher.findViewById<View>(R.id.attach)!!.performClick()
        assertEquals(1, manager.getAttachInfosSetSize())
        val infos = manager.getAttachInfosSet()[0].attachInfo
        assertEquals(listOf(0, 1), infos.map { it.sticker })
        assertEquals(0.5f, infos[0].x, 0.01f)
        assertEquals(0.5f, infos[0].y, 0.01f)
        assertEquals(Activity.RESULT_OK, shadowOf(attacher).resultCode)
        val result = shadowOf(attacher).resultIntent
        assertEquals(StickerManager.toJsonString(infos), result.getStringExtra(StickerDialogActivity.EXTRA_RESULT_ATTACH_STRING))

        // Handing the result back to the dialog starts the service for both images.
        shadowOf(dialog).receiveResult(request.intent, Activity.RESULT_OK, result)
        runAttacherService(2)
        // Both images have the same name, so the second save is numbered.
        assertEquals(setOf("external_image_sticker.png", "external_image_sticker1.png"), folder.list()!!.toSet())
    }

    @Test
    fun savedSetsAreOfferedAndSentOneForAllOrOneAtRandomPerImage() {
        manager.addAttachInfosSet(set(0))
        manager.addAttachInfosSet(set(1, 2))
        val sets = manager.getAttachInfosSet()

        Robolectric.buildActivity(StickerDialogActivity::class.java, share(image("a.png"), image("b.png"))).setup()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Each saved set is one list item. Clicking position 1 picks the second set, so a single
        // JSON string is sent for every image.
        assertEquals(2, dialog.listView.adapter.count)
        dialog.listView.performItemClick(null, 1, 1)
        val intent = runAttacherService(2)
        assertEquals(listOf(StickerManager.toJsonString(sets[1].attachInfo)), intent.getStringArrayExtra(StickerAttacherService.EXTRA_STICKER_INFO)!!.toList())
        // The read grant on the service intent is what lets the service open the shared URIs.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        Robolectric.buildActivity(StickerDialogActivity::class.java, share(image("a.png"), image("b.png"), image("c.png"))).setup()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The neutral button sends one randomly chosen set per image: three strings for three
        // images, each matching one of the saved sets.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        val random = shadowOf(app).nextStartedService
        assertTrue(random.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val picked = random.getStringArrayExtra(StickerAttacherService.EXTRA_STICKER_INFO)!!
        assertEquals(3, picked.size)
        assertTrue(picked.all { string -> sets.any { StickerManager.toJsonString(it.attachInfo) == string } })
    }

    @Test
    fun setStringReadsBackAsTheSameStickers() {
        // Alpha 128 and the edge coordinates 0 and 1 are expected to read back equal.
        val infos = listOf(StickerAttachInfo(3, 0.25f, 0.75f, 0.1f, 128), StickerAttachInfo(0, 0f, 1f, 0.5f, 255))
        assertEquals(infos, StickerManager.toAttachInfo(StickerManager.toJsonString(infos)))
    }

    @Test
    fun listSelectsDeletesOneAndDeletesAllOnLongPress() {
        manager.addAttachInfosSet(set(0))
        manager.addAttachInfosSet(set(1))
        manager.addAttachInfosSet(set(2))
        val first = manager.getAttachInfosSet()[0].id
        val attacher = Robolectric.buildActivity(StickerAttacherActivity::class.java).setup().visible().get()
        idle()
        val list = attacher.findViewById<RecyclerView>(R.id.recycler_apply)!!

        // A click on a row toggles its set's selection, so the second click clears it.
        child(list, 0).performClick()
        assertTrue(StickerManager.getInstance().isSelected(first))
        child(list, 0).performClick()
        assertFalse(StickerManager.getInstance().isSelected(first))

        // The delete button of row 1 removes the middle set. A long press on any delete button
        // removes every set.
        child(list, 1).findViewById<View>(R.id.delete)!!.performClick()
        idle()
        assertEquals(listOf(0, 2), manager.getAttachInfosSet().map { it.attachInfo[0].sticker })

        child(list, 0).findViewById<View>(R.id.delete)!!.performLongClick()
        assertEquals(0, manager.getAttachInfosSetSize())
    }
}
