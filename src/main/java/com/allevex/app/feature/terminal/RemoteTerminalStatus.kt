/*
 * Lifecycle stages of a remote terminal, starting at Idle.
 */
package com.allevex.app.feature.terminal

enum class RemoteTerminalStatus {
    Idle,
    Connecting,
    Open,
    Closed,
    Exited,
    Error,
}
