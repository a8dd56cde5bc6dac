// Starts the shared stand-in before any test runs, so the app's settings (read once per class
// loader, e.g. BuildConfig.OFFICIAL_SERVER_URL) point at it whichever test class comes first.
package com.allevex.stubs

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

class StandInStart : RunListener() {
    override fun testRunStarted(description: Description?) {
        StandInServer.shared
    }
}
