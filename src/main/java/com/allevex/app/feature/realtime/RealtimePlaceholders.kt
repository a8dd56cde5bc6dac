package com.allevex.app.feature.realtime

// Declarations the app shell names; the [detail] issue replaces this file.
class SessionRealtimeController {
    fun requestImmediateReconnect(): Unit = TODO("detail")
}
