/*
 * Shares images through galleryShare to MergeImageActivity, which finishes and starts
 * MergeService. The test runs that service and waits up to 10 s for a file in the merge folder
 * under the sming folder. It then checks the panel's name pattern, its decoded size, and that the
 * media scanner got its path. An unreadable image and an empty share are covered as well.
 */
package com.obtabex.sming.etc

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import com.obtabex.sming.Constant
import com.obtabex.sming.galleryShare
import com.obtabex.sming.pngFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MergeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val folder get() = File(Constant.getSmingFolder(), "떡짤")

    /**
     * Every shared image is a 30 x 20 PNG in the cache folder.
     */
    private fun image(name: String) = pngFile(File(app.cacheDir, name), 30, 20)

    /** Shares with the merge target and runs the service that it starts; returns the saved panel. */
    private fun merge(uris: List<Uri>): File? {
        val activity = Robolectric.buildActivity(MergeImageActivity::class.java, galleryShare(uris)).setup().get()
        assertTrue(activity.isFinishing)
        val service = Robolectric.buildService(MergeService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 10_000
        // Stops as soon as the folder holds any file, or after 10 s. An empty share never writes
        // one, so that case waits the full time.
        while (folder.listFiles().isNullOrEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A start with nothing to merge is still answered with startForeground, then dropped.
        if (uris.isEmpty()) shadowOf(service.get()).run {
            // Foreground id 1999, a null notification and a stop by the service itself are
            // expected.
            assertEquals(1999, lastForegroundNotificationId)
            assertNull(lastForegroundNotification)
            assertTrue(isStoppedBySelf)
        }
        return folder.listFiles()?.singleOrNull()
    }

    private fun size(file: File) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeFile(file.path, it) }.let { it.outWidth to it.outHeight }

    @Test
    fun sevenSharedImagesMakeOnePanelOfTwoRows() {
        val panel = merge((1..7).map { image("$it.png") })!!
        assertTrue(panel.name.matches(Regex("merge__\\d{6}_\\d{6}_\\.jpg")))
        // A panel is expected to be 2000 wide and 324 high per row, as the two-image case shows,
        // so seven images make two rows, 648 high.
        assertEquals(2000 to 648, size(panel))
        assertEquals(setOf(panel.absolutePath), ShadowMediaScannerConnection.getSavedPaths())
    }

    @Test
    fun unreadableImageIsSkippedAndThePanelStillSaved() {
        // The middle URI points at a file that was never written. The two readable images still
        // make a single 324-high row.
        val panel = merge(listOf(image("1.png"), Uri.fromFile(File(app.cacheDir, "missing.png")), image("3.png")))!!
        assertEquals(2000 to 324, size(panel))
    }

    @Test
    fun shareWithoutImagesStartsNothing() {
        assertNull(merge(emptyList()))
        // The merge folder must not even be created.
        assertFalse(folder.exists())
    }
}
