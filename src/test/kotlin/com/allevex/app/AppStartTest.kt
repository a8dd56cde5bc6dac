package com.allevex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import com.allevex.stubs.StandInServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: the stand-in server, then MainActivity under Robolectric on the sign-in methods; a screenshot goes to target/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun signedOutStartShowsSignInMethods() {
        StandInServer.announce()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val texts = activity.allText()
        listOf(R.string.auth_choose_login, R.string.auth_continue_qr, R.string.auth_enterprise_login).forEach {
            assertTrue(texts.toString(), activity.getString(it) in texts)
        }
        screenshot(activity, "start.png")
        settle(1000) // work left on the main looper would stall Compose in the next test
    }
}

fun screenshot(activity: android.app.Activity, name: String): File {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val file = File("target", name)
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Screenshot: ${file.absolutePath}")
    return file
}
