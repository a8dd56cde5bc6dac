package com.allevex.app

import android.app.Application
import androidx.core.content.FileProvider
import com.allevex.stubs.StandInServer

/**
 * The application Robolectric starts for each test (robolectric.properties): it points the app's settings at the
 * shared stand-in before any app code reads them, and holds infinite animations, as Compose's own test rule does,
 * so spinners left by earlier tests don't keep the shared main looper busy.
 */
class TestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        StandInServer.shared
        holdInfiniteAnimations()
        // FileProvider keeps each authority's roots for the process, but every test has a new data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
}
