package com.allevex.app.feature.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.allevex.app.api.AuthConfigResponse
import com.allevex.app.api.AuthMeResponse
import com.allevex.app.api.EmailCodeResponse

// Declarations the app shell names; the [auth] issue replaces this file.
class AuthController(private val sessionStore: AuthSessionStore) {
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
