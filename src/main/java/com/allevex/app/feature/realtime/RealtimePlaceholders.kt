package com.allevex.app.feature.realtime

// Declarations the app shell names; the [home] and [detail] issues replace this file.
class SessionRealtimeController {
    fun requestImmediateReconnect(): Unit = TODO("detail")
}

class DashboardRealtimeController {
    fun requestImmediateReconnect(): Unit = TODO("home")
}
