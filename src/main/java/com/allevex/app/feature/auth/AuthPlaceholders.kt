package com.allevex.app.feature.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.allevex.app.api.AuthApi
import com.allevex.app.api.AuthConfigResponse
import com.allevex.app.api.AuthMeResponse
import com.allevex.app.api.EmailCodeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Declarations the app shell names; the [auth] issue replaces this file.
class AuthController(private val sessionStore: AuthSessionStore) {
    private val api = AuthApi()

    private suspend fun <T> signedIn(block: (serverUrl: String, token: String) -> T): Result<T> =
        withContext(Dispatchers.IO) { runCatching { block(sessionStore.readServerUrl(), sessionStore.readAccessToken()) } }

    fun logout() = sessionStore.clear()
    suspend fun loadAccount(): Result<AuthMeResponse> = signedIn(api::me)
    suspend fun loadAuthConfig(): Result<AuthConfigResponse> = signedIn { server, _ -> api.authConfig(server) }
    suspend fun updateDisplayName(name: String): Result<AuthMeResponse> = signedIn { s, t -> api.updateDisplayName(s, t, name) }
    suspend fun sendEmailCode(email: String): Result<EmailCodeResponse> = signedIn { s, t -> api.sendEmailCode(s, t, email) }
    suspend fun bindEmail(email: String, code: String?): Result<AuthMeResponse> = signedIn { s, t -> api.bindEmail(s, t, email, code) }
    suspend fun updateAvatar(image: String): Result<AuthMeResponse> = signedIn { s, t -> api.updateAvatar(s, t, image) }
    suspend fun clearAvatar(): Result<AuthMeResponse> = signedIn(api::clearAvatar)
    suspend fun changePassword(password: String): Result<Unit> = signedIn { s, t -> api.changePassword(s, t, password) }
}

class WebLoginViewModel(application: Application) : AndroidViewModel(application) {
    fun reset() {}
}
