/*
 * Runs every auth call on Dispatchers.IO through io, which turns exceptions into a failed Result.
 * All three sign-in paths end in store: enterprise, the QR request-then-exchange flow, and mobile
 * login. store fetches the account and saves it with the token. signedIn reads server URL and
 * token from the session store at call time, so account calls use whatever session is current. For
 * a QR sign-in, call requestMobileLoginFromQr first, then poll mobileLoginStatus with its payload,
 * then call exchangeMobileLogin. Without an EnterpriseCredentialStore, nothing is saved, read or
 * cleared for enterprise credentials.
 */
package com.allevex.app.feature.auth

import android.net.Uri
import com.allevex.app.BuildConfig
import com.allevex.app.api.AinowCloudApi
import com.allevex.app.api.AuthApi
import com.allevex.app.api.AuthConfigResponse
import com.allevex.app.api.AuthMeResponse
import com.allevex.app.api.EmailCodeResponse
import com.allevex.app.api.OAuthTokenResponse
import com.allevex.app.api.RemoteMobileLogin
import com.allevex.app.model.MobileLoginQrPayload
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** status: pending|approved|rejected|expired|consumed */
data class MobileLoginStatus(val status: String)

/**
 * Signs in (enterprise, QR), signs out and runs the account calls for the session in
 * [sessionStore]. A QR code reads `<server URL>/mobile-login?code=<code>`.
 */
class AuthController(
    private val api: AuthApi,
    private val sessionStore: AuthSessionStore,
    private val enterpriseCredentialStore: EnterpriseCredentialStore? = null,
) {
    /**
     * Returns null when the controller was built without a credential store.
     */
    fun savedEnterpriseCredentials(): EnterpriseCredentials? = enterpriseCredentialStore?.read()

    fun savedEnterpriseIdentity(): EnterpriseCredentials? = enterpriseCredentialStore?.readIdentity()

    /** Cloud sign-in, then the SSO exchange at the server it names; the credentials are kept on success. */
    suspend fun signInWithEnterprise(organization: String, username: String, password: String, deviceName: String): Result<Unit> =
        io {
            val ticket = AinowCloudApi().signIn(organization, username, password, deviceName, BuildConfig.VERSION_NAME)
            // If the exchange or the account lookup throws, io returns a failure before the
            // credentials below are saved.
            store(ticket.serverBaseUrl, api.exchangeAinowSso(ticket.serverBaseUrl, ticket.ssoToken, deviceName))
            enterpriseCredentialStore?.save(EnterpriseCredentials(organization, username, password))
        }

    suspend fun requestMobileLoginFromQr(code: String, deviceName: String): Result<MobileLoginQrPayload> = io {
        val serverUrl = code.substringBefore("/mobile-login", "")
        // getQueryParameter throws on an opaque URI such as "mailto:x", so only hierarchical ones
        // are queried.
        val qrCode = Uri.parse(code).takeIf { it.isHierarchical }?.getQueryParameter("code")
        // Another kind of QR fails without a message, so the screen shows its own qr_start_failed.
        if (!serverUrl.startsWith("http") || qrCode.isNullOrBlank()) throw IllegalArgumentException()
        // A blank stored token is sent as null, which marks the request as coming from a
        // signed-out device.
        val login = api.requestMobileLogin(serverUrl, qrCode, deviceName, sessionStore.readAccessToken().ifBlank { null })
        MobileLoginQrPayload(serverUrl, login.requestId, login.pollToken, login.expiresAt)
    }

    suspend fun mobileLoginStatus(payload: MobileLoginQrPayload): Result<MobileLoginStatus> =
        io { MobileLoginStatus(api.mobileLoginStatus(payload.serverUrl, payload.toRemote())) }

    suspend fun exchangeMobileLogin(payload: MobileLoginQrPayload): Result<Unit> =
        io { store(payload.serverUrl, api.exchangeMobileLogin(payload.serverUrl, payload.toRemote())) }

    /** Ends the stored session at once; the server is told in the background. */
    fun logout() {
        val serverUrl = sessionStore.readServerUrl()
        // Both values are read before clear, which removes the token.
        val token = sessionStore.readAccessToken()
        sessionStore.clear()
        enterpriseCredentialStore?.clearPassword()
        // Any failure of the server call is discarded, and the call is skipped when no session was
        // stored.
        if (token.isNotBlank()) thread { runCatching { api.logout(serverUrl, token) } }
    }

    suspend fun loadAccount(): Result<AuthMeResponse> = signedIn { url, token -> api.me(url, token) }
    /**
     * Only the server URL is needed, so this call works while signed out.
     */
    suspend fun loadAuthConfig(): Result<AuthConfigResponse> = io { api.authConfig(sessionStore.readServerUrl()) }
    suspend fun updateDisplayName(name: String): Result<AuthMeResponse> = signedIn { url, token -> api.updateDisplayName(url, token, name) }
    suspend fun sendEmailCode(email: String): Result<EmailCodeResponse> = signedIn { url, token -> api.sendEmailCode(url, token, email) }
    suspend fun bindEmail(email: String, code: String?): Result<AuthMeResponse> = signedIn { url, token -> api.bindEmail(url, token, email, code) }
    suspend fun updateAvatar(image: String): Result<AuthMeResponse> = signedIn { url, token -> api.updateAvatar(url, token, image) }
    suspend fun clearAvatar(): Result<AuthMeResponse> = signedIn { url, token -> api.clearAvatar(url, token) }
    suspend fun changePassword(password: String): Result<Unit> = signedIn { url, token -> api.changePassword(url, token, password) }

    /** Stores the new token with the account it belongs to. */
    private fun store(serverUrl: String, token: OAuthTokenResponse) {
        // The account is looked up with the new token before anything is written. If the lookup
        // throws, the previous session stays stored.
        val me = api.me(serverUrl, token.accessToken)
        sessionStore.save(serverUrl, token.accessToken, me.id, me.role)
    }

    private suspend fun <T> signedIn(call: (String, String) -> T): Result<T> =
        io { call(sessionStore.readServerUrl(), sessionStore.readAccessToken()) }

    /**
     * Exceptions from block come back as Result.failure instead of propagating to the caller.
     */
    private suspend fun <T> io(block: () -> T): Result<T> = withContext(Dispatchers.IO) { runCatching(block) }

    private fun MobileLoginQrPayload.toRemote() = RemoteMobileLogin(requestId, pollToken, expiresAt)
}
