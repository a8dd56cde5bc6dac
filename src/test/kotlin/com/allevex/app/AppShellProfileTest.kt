package com.allevex.app

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import com.allevex.stubs.StandInServer
import java.io.File
import java.util.Locale
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** What AlleVexApp adds around every page: stored modes, the update prompt and the announcement gate. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppShellProfileTest {
    private val server = StandInServer.shared

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun storedDarkAppearanceAndChineseApplyToTheWholeApp() {
        // commit writes synchronously, so both preferences are stored before the activity reads
        // them at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("app-preferences", Context.MODE_PRIVATE).edit()
            .putString("appearance", "dark").putString("language", "zh").commit()
        val activity = start()
        settle()
        // The expected text is looked up in a Chinese-locale context rather than written out.
        val zh = activity.createConfigurationContext(Configuration(activity.resources.configuration).apply { setLocale(Locale.SIMPLIFIED_CHINESE) })
        assertTrue(activity.allText().toString(), zh.getString(R.string.auth_choose_login) in activity.allText())
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // A pixel near the left edge at mid-height must be the expected dark background, showing
        // the stored appearance reached the window.
        assertEquals(0xFF09090B.toInt(), bitmap.getPixel(2, view.height / 2))
    }

    @Test
    fun newerReleaseIsPromptedDownloadedAndHandedToTheInstaller() {
        // A byte pattern repeating every 256 bytes, so a saved file with dropped or shifted bytes
        // fails the comparison.
        val apk = ByteArray(200_000) { it.toByte() }
        server.publishRelease("9.0.0", apk)
        try {
            val activity = start()
            activity.waitFor(activity.getString(R.string.update_available_title))
            activity.click(activity.getString(R.string.update_now))
            val app = shadowOf(RuntimeEnvironment.getApplication())
            val end = System.currentTimeMillis() + 5000
            // The download runs off the main thread; this waits up to 5 seconds for the install
            // intent, settling the looper between checks.
            while (app.peekNextStartedActivity() == null && System.currentTimeMillis() < end) { Thread.sleep(20); settle(50) }
            val intent = app.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("application/vnd.android.package-archive", intent.type)
            // The apk is offered through the app's FileProvider authority, not a file path.
            assertEquals("com.allevex.app.fileprovider", intent.data!!.authority)
            // The download lands in the cache under the published version's name with exactly the
            // published bytes.
            assertArrayEquals(apk, File(activity.cacheDir, "updates/allevex-9.0.0.apk").readBytes())
        } finally {
            server.publishRelease(null)
        }
    }

    @Test
    fun announcementShowsOnSignInUntilAcknowledged() {
        server.publishAnnouncement("**Maintenance** tonight")
        try {
            val activity = start()
            // The ** markers are not part of the shown text.
            activity.waitFor("Maintenance tonight")
            activity.click(activity.getString(R.string.announcement_acknowledge))
            assertFalse("Maintenance tonight" in activity.allText())
            val again = start()
            // Gives the server's reply time on real threads; the announcement staying absent in a
            // new activity shows the acknowledgment outlasts the first activity.
            Thread.sleep(500)
            settle()
            assertFalse("Maintenance tonight" in again.allText())
        } finally {
            server.publishAnnouncement(null)
        }
    }
}
