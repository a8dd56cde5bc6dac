package com.allevex.app.feature.realtime

// Declarations the app shell names; the [home] issue replaces this file.
class DashboardRealtimeController {
    fun requestImmediateReconnect(): Unit = TODO("home")
}
