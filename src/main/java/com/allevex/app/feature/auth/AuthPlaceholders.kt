package com.allevex.app.feature.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.allevex.app.api.AuthConfigResponse
import com.allevex.app.api.AuthMeResponse
import com.allevex.app.api.AuthApi
import com.allevex.app.api.EmailCodeResponse
import com.allevex.app.api.OAuthTokenResponse
import com.allevex.app.api.RemoteMobileLogin
import com.allevex.app.model.MobileLoginQrPayload
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Declarations the app shell names; the [auth] issue replaces this file.
class AuthController(private val authApi: AuthApi, private val sessionStore: AuthSessionStore) {
    constructor(sessionStore: AuthSessionStore) : this(AuthApi(), sessionStore)

    /** Asks the stored server for a login of the computer whose QR code was scanned; this phone approves it. */
    suspend fun requestMobileLoginFromQr(code: String, deviceName: String): Result<MobileLoginQrPayload> = withContext(Dispatchers.IO) {
        runCatching {
            val server = sessionStore.readServerUrl()
            val login = authApi.requestMobileLogin(server, code, deviceName, sessionStore.readAccessToken().ifBlank { null })
            MobileLoginQrPayload(server, login.requestId, login.pollToken, login.expiresAt)
        }
    }

    suspend fun mobileLoginStatus(payload: MobileLoginQrPayload): Result<MobileLoginStatus> = withContext(Dispatchers.IO) {
        runCatching { MobileLoginStatus(authApi.mobileLoginStatus(payload.serverUrl, payload.login())) }
    }

    suspend fun exchangeMobileLogin(payload: MobileLoginQrPayload): Result<OAuthTokenResponse> = withContext(Dispatchers.IO) {
        runCatching { authApi.exchangeMobileLogin(payload.serverUrl, payload.login()) }
    }

    private fun MobileLoginQrPayload.login() = RemoteMobileLogin(requestId, pollToken, expiresAt)

    fun logout(): Unit = TODO("auth")
    suspend fun loadAccount(): Result<AuthMeResponse> = TODO("auth")
    suspend fun loadAuthConfig(): Result<AuthConfigResponse> = TODO("auth")
    suspend fun updateDisplayName(name: String): Result<AuthMeResponse> = TODO("auth")
    suspend fun sendEmailCode(email: String): Result<EmailCodeResponse> = TODO("auth")
    suspend fun bindEmail(email: String, code: String?): Result<AuthMeResponse> = TODO("auth")
    suspend fun updateAvatar(image: String): Result<AuthMeResponse> = TODO("auth")
    suspend fun clearAvatar(): Result<AuthMeResponse> = TODO("auth")
    suspend fun changePassword(password: String): Result<Unit> = TODO("auth")
}

class WebLoginViewModel(application: Application) : AndroidViewModel(application) {
    fun reset(): Unit = TODO("auth")
}

data class MobileLoginStatus(val status: String)
