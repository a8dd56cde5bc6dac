/*
 * The four states a session list entry can show, including none.
 */
package com.allevex.app.feature.sessions

enum class SessionListIndicator {
    None,
    Busy,
    WaitingApproval,
    Unread
}
