/*
 * Drives MediaSessionListenService from a MediaSession whose controller the shadow
 * MediaSessionManager reports. It checks what the service makes of each poll: the current
 * SmingData in mLastSmingData, start shots, vibration, saved proof files, album images and pending
 * pauses. Each capture test starts the service with ACTION_START and then calls play, which sets
 * the controller's metadata and playback state and advances the main looper 300 ms. Every song
 * reports a duration of 200 000 ms. tearDown closes the server, destroys the service and releases
 * the session.
 */
package com.obtabex.sming

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Looper
import android.os.PowerManager
import android.os.Vibrator
import com.obtabex.sming.sming.MediaSessionSmingData
import com.obtabex.sming.sming.SmingManager
import com.obtabex.sming.standin.SearchHostStandIn
import com.obtabex.sming.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var session: MediaSession
    private lateinit var controller: MediaController
    private lateinit var serviceController: ServiceController<MediaSessionListenService>
    private val service get() = serviceController.get()
    /**
     * Set only by the album image test. Null elsewhere, so tearDown has nothing to close.
     */
    private var server: StandInServer? = null

    @Before
    fun setUp() {
        // The controller is added to the shadow MediaSessionManager under a player package name,
        // so the service can find it among the active sessions.
        session = MediaSession(app, "player")
        controller = MediaController(app, session.sessionToken)
        shadowOf(controller).setPackageName("com.example.player")
        shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(controller)
    }

    @After
    fun tearDown() {
        server?.close()
        // Only startCapture assigns serviceController, and the last test never calls it, hence the
        // isInitialized check.
        if (::serviceController.isInitialized) serviceController.destroy()
        session.release()
    }

    private fun startCapture() {
        val intent = Intent(app, MediaSessionListenService::class.java).setAction(ScreenCaptureService.ACTION_START)
        // Flags 0 and start id 1.
        serviceController = Robolectric.buildService(MediaSessionListenService::class.java, intent).create().startCommand(0, 1)
    }

    /** The player reports this song and position, and the service polls once. */
    private fun play(title: String, position: Long, state: Int = PlaybackState.STATE_PLAYING) {
        shadowOf(controller).setMetadata(MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, title)
            .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist")
            .putLong(MediaMetadata.METADATA_KEY_DURATION, 200_000)
            .build())
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(state, position, 1f).build())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /**
     * Proofs are the files in the sming folder whose names start with "sming_". orEmpty turns a
     * null listing, such as a missing folder, into no proofs.
     */
    private fun proofs() = Constant.getSmingFolder().listFiles { file -> file.name.startsWith("sming_") }.orEmpty()

    @Test
    fun songPlayedWithScreenOffToItsEndSavesOneProof() {
        SmingApplication.getPreference().put("prefKeyVibrateFirstShot", true)
        shadowOf(app.getSystemService(PowerManager::class.java)).turnScreenOn(false)
        startCapture()
        play("Song", 1_000)
        play("Song", 2_000)
        val data = service.mLastSmingData!!
        assertNotNull(data.startShotBitmap)
        assertArrayEquals(SmingManager.getInstance().vibratePattern, shadowOf(app.getSystemService(Vibrator::class.java)).pattern)
        // At 100 000 of 200 000 ms no proof may exist yet. Positions 196 000 and 197 000 then lie
        // within the song's last 4 s, and exactly one proof is expected, with the data dropped.
        play("Song", 100_000)
        assertTrue(proofs().isEmpty())
        play("Song", 196_000)
        play("Song", 197_000)
        assertEquals(1, proofs().size)
        assertTrue(data.isDropped)
    }

    /**
     * Idles the main looper every 20 ms until the condition holds or 10 s pass. It never fails by
     * itself; the assertion that follows does.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun songInTheCatalogueGetsItsAlbumImageAndAnUnmatchedArtistNone() {
        server = StandInServer(mapOf("www.melon.com" to SearchHostStandIn(listOf(
            SearchHostStandIn.Song("Song", "Somebody", png(10, 10)),
            SearchHostStandIn.Song("Song", "Band (Artist)", png(50, 40)),
            SearchHostStandIn.Song("Lonely", "Somebody", png(10, 10)))))).start()
        startCapture()
        // The player's artist is "Artist", so of the two "Song" entries the 50 x 40 image of "Band
        // (Artist)" is expected, not the 10 x 10 one of "Somebody", even though the title carries
        // " (Live)".
        play("Song (Live)", 1_000)
        await { service.albumImage != null }
        assertEquals(50, service.albumImage!!.width)

        // "Lonely" exists only by "Somebody", which does not match the player's artist. After the
        // third request, the sleep and idle let its answer arrive, and the image is expected to
        // stay null.
        play("Lonely", 1_000)
        play("Lonely", 1_500)
        await { server!!.requestCount >= 3 }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Lonely", service.mLastSmingData!!.song)
        assertNull(service.albumImage)
    }

    @Test
    fun failedSearchLeavesNoAlbumImageWhileCaptureGoesOn() {
        shadowOf(app.getSystemService(PowerManager::class.java)).turnScreenOn(false)
        startCapture()
        play("Song", 1_000)
        // No server is running, so the search fails. The pause gives the failing request time to
        // finish before the next poll.
        Thread.sleep(300)
        play("Song", 2_000)
        assertNull(service.albumImage)
        assertNotNull(service.mLastSmingData!!.startShotBitmap)
    }

    @Test
    fun screenOnTakesNoShotUnderTheDefaultRecordType() {
        startCapture()
        play("Song", 1_000)
        play("Song", 2_000)
        assertNull(service.mLastSmingData!!.startShotBitmap)
    }

    @Test
    fun changeOfSongEndsTheFirstAndStartsTheSecond() {
        startCapture()
        play("First", 1_000)
        val first = service.mLastSmingData!!
        play("Second", 1_000)
        // The first poll of a new title only ends the old data and leaves mLastSmingData null. The
        // next poll creates a new SmingData.
        assertNull(service.mLastSmingData)
        play("Second", 1_500)
        assertEquals("Second", service.mLastSmingData!!.song)
        assertTrue(first !== service.mLastSmingData)
    }

    @Test
    fun pauseGoesPendingAndEndsTheSongOnlyWhenNotResumedInTime() {
        startCapture()
        play("Song", 1_000)
        val data = service.mLastSmingData!!
        play("Song", 2_000, PlaybackState.STATE_PAUSED)
        assertTrue(data.isPending)
        play("Song", 2_000)
        assertFalse(data.isPending)
        // Resuming before PENDING_WAIT runs out clears the pending state, so the same data
        // survives the wait. A second pause that lasts the full wait ends the song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScreenCaptureService.PENDING_WAIT))
        assertSame(data, service.mLastSmingData)

        play("Song", 3_000, PlaybackState.STATE_PAUSED)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScreenCaptureService.PENDING_WAIT))
        assertNull(service.mLastSmingData)
    }

    @Test
    fun stopRequestEndsPolling() {
        startCapture()
        // onStartCommand is called directly with ACTION_STOP and start id 2. Afterwards isRunning
        // is false and later polls create no data.
        service.onStartCommand(Intent(ScreenCaptureService.ACTION_STOP), 0, 2)
        assertFalse(ScreenCaptureService.isRunning)
        play("Song", 1_000)
        assertNull(service.mLastSmingData)
    }

    @Test
    fun useMediaSessionTurnsItsPreferenceOffWhenSessionsAreUnavailable() {
        SmingApplication.getPreference().put("prefKeyListenMediaSession", true)
        assertTrue(MediaSessionListenService.useMediaSession(app))
        // The wrapper hides only the media session service and passes every other service through.
        // useMediaSession is expected to answer false and also clear the stored preference.
        val noSessions = object : ContextWrapper(app) {
            override fun getSystemService(name: String): Any? =
                if (name == Context.MEDIA_SESSION_SERVICE) null else super.getSystemService(name)
        }
        assertFalse(MediaSessionListenService.useMediaSession(noSessions))
        assertFalse(SmingApplication.getPreference().getBoolean("prefKeyListenMediaSession", true))
    }

    @Test
    fun youtubeRewindNearStartRestartsTheStartShotButMidSongJumpBackIsIgnored() {
        // This works on a MediaSessionSmingData alone, with no service. Moving back from 10 000 to
        // 2 000 ms drops the start shot. Jumping back from 100 000 to 50 000 keeps it, and the
        // test expects setting lastPosition to 50 000 right after to leave it at 100 000.
        val data = MediaSessionSmingData("com.google.android.youtube", "Artist", "Song", 300_000)
        data.lastPosition = 10_000
        data.putNewShot(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565))
        data.onNewPosition(2_000)
        assertNull(data.startShotBitmap)

        data.putNewShot(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565))
        data.lastPosition = 100_000
        data.onNewPosition(50_000)
        data.lastPosition = 50_000
        assertEquals(100_000, data.lastPosition)
        assertNotNull(data.startShotBitmap)
    }
}
