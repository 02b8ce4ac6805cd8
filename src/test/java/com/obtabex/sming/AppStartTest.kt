/*
 * Checks, under Robolectric, that the package's launch intent opens MainActivity on
 * SmingApplication, prints the visible texts of that screen, and checks which services it starts:
 * BannerService as soon as the screen opens, then MediaSessionListenService with ACTION_START
 * after a click on the startstop button. The shadow application queues started services in order
 * and nextStartedService takes them one at a time, so the banner start has to be read first for
 * the click's start to be the next one.
 */
package com.obtabex.sming

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obtabex.sming.banner.BannerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start: the launcher entry of the manifest opens MainActivity on SmingApplication, and
 * its button starts the capture. Run alone (README), it prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherOpensMainScreenWhoseButtonStartsCapture() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SmingApplication)
        // The launch intent comes from the manifest and is not named in the test, so changing the
        // launcher entry changes what this test opens.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // window's view tree is complete before it is printed.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        assertTrue(activity is MainActivity)

        println("Main screen of ${app.getString(R.string.app_name)}:")
        printViews(activity.window.decorView, "  ")

        // Opening the main screen asks for banners.
        assertEquals(BannerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        activity.findViewById<View>(R.id.startstop).performClick()
        val started = shadowOf(app).nextStartedService
        assertEquals(MediaSessionListenService::class.java.name, started.component!!.className)
        assertEquals(ScreenCaptureService.ACTION_START, started.action)
    }

    /**
     * Walks the view tree depth first and skips an invisible view along with its whole subtree. A
     * TextView whose text is empty falls back to its contentDescription, and every depth shares
     * the same indent.
     */
    private fun printViews(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() } ?: view.contentDescription
        if (text != null) println("$indent${view.javaClass.simpleName}: $text")
        if (view is ViewGroup) (0 until view.childCount).forEach { printViews(view.getChildAt(it), indent) }
    }
}
