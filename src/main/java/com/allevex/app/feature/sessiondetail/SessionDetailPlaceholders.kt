package com.allevex.app.feature.sessiondetail

import android.content.Context
import com.allevex.app.api.SessionsApi
import com.allevex.app.feature.auth.AuthSessionStore

// Declarations the app shell names; the [detail] issue replaces this file.
class SessionDetailController(
    private val store: AuthSessionStore,
    private val context: Context,
    internal val sessionsApi: SessionsApi = SessionsApi(),
) {
    class ApiAuth(val serverUrl: String, val accessToken: String)

    internal fun auth() = ApiAuth(store.readServerUrl(), store.readAccessToken())
}

data class TimelineAttachment(val fileId: String, val name: String, val mediaType: String, val size: Long, val sha256: String?)
