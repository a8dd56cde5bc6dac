package com.allevex.app.feature.terminal

// Declaration the app shell names; the [terminal] issue replaces this file.
class RemoteTerminalPool {
    fun closeAll(): Unit = TODO("terminal")
}
