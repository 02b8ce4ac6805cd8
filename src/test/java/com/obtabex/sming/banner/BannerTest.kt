/*
 * Serves a banner list and its images from BannerHostStandIn on banner-host.example, opens the
 * main screen so that it starts BannerService, and runs that request to its end. It then checks
 * which banners are stored with cached images and that the list is fetched only once. It also
 * checks that proofs saved through dropImage get the banners in seqId order, each proof advancing
 * shownToSeqId, until none is left.
 */
package com.obtabex.sming.banner

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import com.obtabex.sming.Constant
import com.obtabex.sming.MainActivity
import com.obtabex.sming.MediaSessionListenService
import com.obtabex.sming.SmingApplication
import com.obtabex.sming.png
import com.obtabex.sming.sming.SmingData
import com.obtabex.sming.standin.BannerHostStandIn
import com.obtabex.sming.standin.StandInServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var bannerHost: BannerHostStandIn
    private lateinit var server: StandInServer

    /**
     * Every entry is exposable from 2000-01-01 and points at a 100 x 20 image on the host.
     */
    private fun entry(seqId: Int, pos: String, exposeTo: String) = JSONObject()
        .put("seq_id", seqId).put("pos", pos)
        .put("expose_from", "2000-01-01 00:00").put("expose_to", exposeTo)
        .put("img_url", "https://banner-host.example/img/$seqId.png").put("img_width", 100).put("img_height", 20)

    @Before
    fun setUp() {
        val image = png(100, 20)
        // Banner 2 expired in 2001, and banner 1 falls at the shownToSeqId of 1 set below. Only
        // banners 3 and 4 are then expected to be stored.
        val banners = JSONArray().put(entry(1, "top", "2999-12-31 23:59")).put(entry(2, "top", "2001-01-01 00:00"))
            .put(entry(3, "top", "2999-12-31 23:59")).put(entry(4, "mid", "2999-12-31 23:59"))
        bannerHost = BannerHostStandIn(banners, (1..4).associate { "/img/$it.png" to image })
        server = StandInServer(mapOf("banner-host.example" to bannerHost)).start()
        Banner.setShownToSeqId(1)
    }

    @After
    fun tearDown() = server.close()

    /** Opens the main screen, which asks for banners, and runs the request it started, if any. */
    private fun openMainScreen() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // If the screen started no service, there is no request to run.
        val intent: Intent = shadowOf(app).nextStartedService ?: return
        val service = Robolectric.buildService(BannerService::class.java, intent).create().startCommand(0, 1).get()
        // The request runs on the service's own worker looper; wait until it is done.
        val workerLooper = ReflectionHelpers.getField<Looper>(service, "mServiceLooper")
        val worker = Thread { shadowOf(workerLooper).idle() }
        worker.start()
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Saves a proof through a new MediaSessionListenService and takes the newest file in the sming
     * folder. It decodes only the bounds, then deletes the file so that the next call finds its
     * own proof.
     */
    private fun proofSize(data: SmingData): Pair<Int, Int> {
        Robolectric.buildService(MediaSessionListenService::class.java).create().get().dropImage(data)
        val proof = Constant.getSmingFolder().listFiles()!!.maxByOrNull { it.lastModified() }!!
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(proof.path, options)
        proof.delete()
        return options.outWidth to options.outHeight
    }

    private fun song() = SmingData("Artist", "Song", 0).apply {
        putNewShot(Bitmap.createBitmap(100, 300, Bitmap.Config.RGB_565))
        putNewShot(Bitmap.createBitmap(100, 300, Bitmap.Config.RGB_565))
    }

    @Test
    fun bannersAreDownloadedOnceAndAttachedToProofsInTurn() {
        openMainScreen()
        val stored = SmingApplication.getPreference().getStringSet(Banner.PREF_KEY_BANNER)!!.map { Banner(it) }
        assertEquals(listOf(3, 4), stored.map { it.seqId }.sorted())
        assertTrue(stored.all { File(it.imgCache).exists() })

        openMainScreen()
        assertEquals(1, bannerHost.listRequests.get())

        // Banner 3 goes on the first proof, banner 4 on the second. After that getBanner is null
        // and the proof keeps its bare 200 x 300.
        assertEquals(3, Banner.getBanner().seqId)
        // Two 100 x 300 shots side by side; the 100 x 20 banner scales to the width: 40 high.
        assertEquals(200 to 340, proofSize(song()))
        assertEquals(3, Banner.getShownToSeqId())
        assertEquals(200 to 340, proofSize(song()))
        assertEquals(4, Banner.getShownToSeqId())
        assertNull(Banner.getBanner())
        assertEquals(200 to 300, proofSize(song()))
    }

    @Test
    fun failedListIsRetriedOnTheNextRequest() {
        // With the server closed, the list request fails and nothing is stored. The count of 1
        // after the restart shows that the second open fetched the list again.
        server.close()
        openMainScreen()
        assertNull(SmingApplication.getPreference().getStringSet(Banner.PREF_KEY_BANNER))
        server = StandInServer(mapOf("banner-host.example" to bannerHost)).start()
        openMainScreen()
        assertEquals(1, bannerHost.listRequests.get())
    }
}
