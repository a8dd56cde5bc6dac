package com.allevex.app.feature.auth

/** Read access to the signed-in session; blank values mean signed out. */
interface AuthSessionReader {
    fun readServerUrl(): String
    fun readUserId(): String
    fun readAccessToken(): String
}
