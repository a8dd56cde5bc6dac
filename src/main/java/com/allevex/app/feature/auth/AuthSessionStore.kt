/*
 * Keeps one session as four strings in the private "auth-session" preferences. Every read falls
 * back to "", so callers never see null. save writes all four values in one edit, and clear
 * removes all of them except the server URL.
 */
package com.allevex.app.feature.auth

import android.content.Context

/** The signed-in session, kept in private preferences; blank values mean signed out. */
class AuthSessionStore(context: Context) : AuthSessionReader {
    private val prefs = context.applicationContext.getSharedPreferences("auth-session", Context.MODE_PRIVATE)

    override fun readServerUrl(): String = prefs.getString(KEY_SERVER_URL, "").orEmpty()

    override fun readAccessToken(): String = prefs.getString(KEY_ACCESS_TOKEN, "").orEmpty()

    override fun readUserId(): String = prefs.getString(KEY_USER_ID, "").orEmpty()

    fun readRole(): String = prefs.getString(KEY_ROLE, "").orEmpty()

    fun save(serverUrl: String, accessToken: String, userId: String, role: String) {
        prefs.edit()
            .putString(KEY_SERVER_URL, serverUrl.trimEnd('/'))
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_USER_ID, userId)
            .putString(KEY_ROLE, role)
            .apply()
    }

    /** Keeps the server URL so the next sign-in can offer it again. */
    fun clear() {
        // Token, user id and role are removed in a single edit, so no read after it sees only part
        // of them cleared.
        prefs.edit().remove(KEY_ACCESS_TOKEN).remove(KEY_USER_ID).remove(KEY_ROLE).apply()
    }

    private companion object {
        const val KEY_SERVER_URL = "server_url"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_USER_ID = "user_id"
        const val KEY_ROLE = "role"
    }
}
