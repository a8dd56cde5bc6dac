/*
 * Drives web login as a state machine on the state property. It starts in HostChoice; start moves
 * it to WebLogin, and handleCallback moves it through Exchanging to Success. Any error returns it
 * to HostChoice carrying a message. start fetches the server's auth config and keeps its client
 * id. It makes a PKCE verifier and challenge plus a random state value, then builds the authorize
 * URL into a WebLoginSession. handleCallback accepts only a redirect whose state matches that
 * session, then exchanges the code with the verifier and saves the session. WebView bundles are
 * kept per session state so the login page can be restored.
 */
package com.allevex.app.feature.auth

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.allevex.app.BuildConfig
import com.allevex.app.api.AuthApi
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** The login page redirects here; SecureLoginWebViewClient hands such URLs to [WebLoginViewModel.handleCallback]. */
const val WEB_LOGIN_CALLBACK_URL = "allevex://oauth/callback"

/** Run at document start in frames of the login origin: tells the page which API origin to call. */
fun webLoginApiOriginBridgeScript(origin: String): String = "window.__ALLEVEX_API_ORIGIN__ = ${JSONObject.quote(origin)};"

/** Web login: picks a server, opens its login page with PKCE and exchanges the callback's code. */
class WebLoginViewModel(application: Application) : AndroidViewModel(application) {
    private val api = AuthApi()
    private val store = AuthSessionStore(application)
    /**
     * The map is keyed by WebLoginSession.state, so bundles of different login attempts never mix.
     */
    private val webViewStates = HashMap<String, Bundle>()
    /**
     * Set by start and read by handleCallback, so the code exchange uses the same client id as the
     * authorize request.
     */
    private var clientId: String? = null

    var state: WebLoginState by mutableStateOf(hostChoice())
        private set

    /**
     * The server URL is prefilled from the session store, which keeps it after sign-out.
     */
    private fun hostChoice(errorMessage: String? = null) = WebLoginState.HostChoice(
        serverUrl = store.readServerUrl(),
        errorMessage = errorMessage,
        officialServiceAvailable = BuildConfig.OFFICIAL_SERVER_URL.isNotBlank(),
    )

    /**
     * Changes made while the flow has left HostChoice are ignored.
     */
    private fun updateChoice(change: (WebLoginState.HostChoice) -> WebLoginState.HostChoice) {
        (state as? WebLoginState.HostChoice)?.let { state = change(it) }
    }

    fun selectSelfHost() = updateChoice { it.copy(selfHostExpanded = true) }

    fun updateServerUrl(url: String) = updateChoice { it.copy(serverUrl = url) }

    fun startOfficialLogin() {
        // openingOfficial is set before start so that start leaves checkingSelfHost false for the
        // official server.
        updateChoice { it.copy(openingOfficial = true) }
        start(BuildConfig.OFFICIAL_SERVER_URL)
    }

    /** Probes the server's sign-in settings, then opens its authorize page. */
    fun start(serverUrl: String) {
        // Calls made after the flow has left HostChoice do nothing, so a second tap cannot start a
        // second login.
        val choice = state as? WebLoginState.HostChoice ?: return
        val url = serverUrl.trim().trimEnd('/').let { if ("://" in it) it else "https://$it" }
        state = choice.copy(errorMessage = null, checkingSelfHost = !choice.openingOfficial)
        viewModelScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.authConfig(url) } }
                .onSuccess { config ->
                    clientId = config.oauthClientId
                    // The verifier stays in the session and goes only to the token exchange; the
                    // page receives just its SHA-256 challenge.
                    val verifier = randomToken()
                    val challenge = base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
                    val webState = randomToken()
                    val origin = config.oauthWebOrigin ?: Uri.parse(url).let { "${it.scheme}://${it.encodedAuthority}" }
                    val authorizeUrl = Uri.parse("$origin/oauth/authorize").buildUpon()
                        .appendQueryParameter("response_type", "code")
                        .appendQueryParameter("client_id", clientId.orEmpty())
                        .appendQueryParameter("redirect_uri", WEB_LOGIN_CALLBACK_URL)
                        .appendQueryParameter("code_challenge", challenge)
                        .appendQueryParameter("code_challenge_method", "S256")
                        .appendQueryParameter("state", webState)
                        .build().toString()
                    state = WebLoginState.WebLogin(WebLoginSession(url, origin, authorizeUrl, webState, verifier))
                }
                .onFailure { state = choice.copy(errorMessage = it.message, openingOfficial = false, checkingSelfHost = false) }
        }
    }

    /** Takes the login page's redirect once, exchanges its code and stores the session. */
    fun handleCallback(url: String) {
        val session = (state as? WebLoginState.WebLogin)?.session ?: return
        val callback = Uri.parse(url)
        // A state mismatch is checked first and ignored. A redirect with a matching state
        // continues only when consumeCallback returns true.
        if (callback.getQueryParameter("state") != session.state || !session.consumeCallback()) return
        val code = callback.getQueryParameter("code")
            ?: return reportWebError(callback.getQueryParameter("error_description") ?: callback.getQueryParameter("error").orEmpty())
        state = WebLoginState.Exchanging(session)
        viewModelScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // This sends the same verifier that produced the challenge, and the same
                    // redirect URI and client id as the authorize request.
                    val token = api.exchangeAuthorizationCode(session.serverUrl, code, session.getCodeVerifier(), WEB_LOGIN_CALLBACK_URL, clientId)
                    val me = api.me(session.serverUrl, token.accessToken)
                    // The session is saved only after both the token exchange and the account
                    // lookup succeed.
                    store.save(session.serverUrl, token.accessToken, me.id, me.role)
                }
            }.onSuccess { state = WebLoginState.Success }.onFailure { reportWebError(it.message.orEmpty()) }
        }
    }

    fun reportWebError(message: String) {
        state = hostChoice(message)
    }

    fun returnFromWebLogin() {
        state = hostChoice()
    }

    /**
     * remove hands out each bundle at most once.
     */
    fun takeWebViewState(session: WebLoginSession): Bundle? = webViewStates.remove(session.state)

    fun saveWebViewState(session: WebLoginSession, state: Bundle) {
        webViewStates[session.state] = state
    }

    /**
     * Forgets all saved page states and starts over with a fresh HostChoice.
     */
    fun reset() {
        webViewStates.clear()
        state = hostChoice()
    }

    /**
     * 32 random bytes encode to 43 base64url characters, used both as the verifier and as the
     * state value.
     */
    private fun randomToken() = base64Url(ByteArray(32).also { SecureRandom().nextBytes(it) })

    /**
     * URL_SAFE with no padding and no line breaks keeps the value usable as a query parameter
     * without escaping.
     */
    private fun base64Url(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
