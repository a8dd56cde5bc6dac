/*
 * Drives MainActivity under Robolectric through each sign-in path (enterprise form, saved
 * credentials, web login callback, QR approved on the desktop) and through sign-out and restart,
 * all against the shared StandInServer. Before each test, signedOut clears the store. Each test
 * then builds the activity with start() and acts on it by visible text through click and type.
 * Server answers arrive on real threads, but main-thread work runs only when settle idles the
 * looper, so results are polled with waitFor. Success is judged mostly through AuthSessionStore: a
 * non-blank access token means signed in, an empty one signed out.
 */
package com.allevex.app

import android.Manifest
import android.webkit.WebView
import androidx.camera.view.PreviewView
import com.allevex.app.api.AinowCloudApi
import com.allevex.app.api.AuthApi
import com.allevex.app.api.SessionsApi
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.auth.EnterpriseCredentialStore
import com.allevex.app.feature.auth.EnterpriseCredentials
import com.allevex.stubs.StandInCamera
import com.allevex.stubs.StandInServer
import com.allevex.stubs.StandInWebViewCompat
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Sign-in and sign-out through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    /**
     * The one shared server, so all tests here see its state as earlier tests left it.
     */
    private val server = StandInServer.shared
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built on the application context; the tests read the activity's sign-in results through it,
     * so the app's own store must share that storage.
     */
    private val store = AuthSessionStore(app)

    @Before
    fun signedOut() {
        // With no token left over from an earlier test, every start lands on the methods screen
        // unless the test saves a session first.
        store.clear()
        // Spinners animate forever: frames at display pace keep the waits short.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    }

    /**
     * setup() takes the activity to resumed; settle then runs the first frames so the Compose
     * semantics nodes exist before any click.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }

    /**
     * Signs in without the UI: tenant sign-in gives a ticket with the server URL and an SSO token,
     * the exchange turns that into an access token, and saving it under user "user-1" makes the
     * next start open signed in.
     */
    private fun signInDirectly() {
        val ticket = AinowCloudApi().signIn(StandInServer.TENANT, StandInServer.USERNAME, StandInServer.PASSWORD, "Pixel", BuildConfig.VERSION_NAME)
        val token = AuthApi().exchangeAinowSso(ticket.serverBaseUrl, ticket.ssoToken, "Pixel").accessToken
        store.save(ticket.serverBaseUrl, token, "user-1", "admin")
    }

    @Test
    fun methodsScreenOpensEachMethod() {
        val activity = start()
        // Each pair is a method button and a text only its screen shows; back must return to the
        // methods screen, or the next turn of the loop fails.
        listOf(
            R.string.auth_enterprise_login to R.string.enterprise_login_subtitle,
            R.string.auth_continue_qr to R.string.qr_help_title,
            R.string.auth_continue_in_web to R.string.auth_host_choice_title,
        ).forEach { (button, shown) ->
            activity.click(activity.getString(button))
            assertTrue(activity.getString(shown) in activity.allText())
            activity.click(activity.getString(R.string.common_back))
            assertTrue(activity.getString(R.string.auth_choose_login) in activity.allText())
        }
    }

    @Test
    fun enterpriseSignInShowsErrorsThenSignsIn() {
        val activity = start()
        activity.click(activity.getString(R.string.auth_enterprise_login))
        val submit = activity.getString(R.string.enterprise_login_submit)
        activity.click(submit)
        // Checked right after click's settle without waitFor, so the missing-fields message must
        // appear without any server answer.
        assertTrue(activity.getString(R.string.enterprise_login_missing_fields) in activity.allText())
        // A wrong organization with the right user and password; the error text comes from a
        // server answer, hence the wait.
        activity.type(activity.getString(R.string.enterprise_login_organization), "nope")
        activity.type(activity.getString(R.string.enterprise_login_username), StandInServer.USERNAME)
        activity.type(activity.getString(R.string.enterprise_login_password), StandInServer.PASSWORD)
        activity.click(submit)
        waitFor(10_000) { "Organization, username or password is wrong." in activity.allText() }
        // The organization field now shows "nope", so type finds it by its current text and
        // replaces it with the right tenant.
        activity.type("nope", StandInServer.TENANT)
        activity.click(submit)
        // Done once a token is stored and the submit button has left every window.
        waitFor(10_000) { store.readAccessToken().isNotBlank() && submit !in activity.allText() }
        assertEquals(server.url to "user-1", store.readServerUrl() to store.readUserId())
    }

    @Test
    fun savedEnterpriseCredentialsSignInAutomatically() {
        // Saved credentials should make opening enterprise login enough: no typing and no submit.
        EnterpriseCredentialStore(app).save(EnterpriseCredentials(StandInServer.TENANT, StandInServer.USERNAME, StandInServer.PASSWORD))
        val activity = start()
        activity.click(activity.getString(R.string.auth_enterprise_login))
        waitFor(10_000) { store.readAccessToken().isNotBlank() }
    }

    @Test
    fun webLoginCallbackSignsIn() {
        val activity = start()
        activity.click(activity.getString(R.string.auth_continue_in_web))
        activity.click(activity.getString(R.string.auth_self_host_service))
        // The self-host path, with the backend URL typed in; connecting opens a WebView, and the
        // wait ends once its shadow records a loaded URL.
        activity.type(activity.getString(R.string.auth_backend_url), server.url)
        activity.click(activity.getString(R.string.auth_connect_server))
        waitFor(10_000) { activity.findView<WebView>()?.let { shadowOf(it).lastLoadedUrl } != null }
        val webView = activity.findView<WebView>()!!
        // The stand-in browser: the authorize page redirects to the app callback.
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(shadowOf(webView).lastLoadedUrl).build()).execute().use { it.header("Location")!! }
        // The redirect goes to the WebView's client as if the page had navigated there; true means
        // the app handled the callback URL instead of loading it.
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect))
        // Sign-in is complete when a token is stored and the WebView is gone from the view tree.
        waitFor(10_000) { store.readAccessToken().isNotBlank() && activity.findView<WebView>() == null }
        assertEquals(server.url, store.readServerUrl())
        // StandInWebViewCompat.scripts must hold an entry equal to the one-element set of the
        // server URL.
        assertTrue(setOf(server.url) in StandInWebViewCompat.scripts)
    }

    @Test
    @Config(shadows = [StandInCamera::class])
    fun qrLoginWaitsForTheDesktopThenSignsIn() {
        // The camera permission is granted so the QR screen gets the camera without a prompt;
        // startMlKit sets ML Kit up once per sandbox.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        startMlKit()
        val activity = start()
        activity.click(activity.getString(R.string.auth_continue_qr))
        // A QR that is not a sign-in code shows the screen's own message, and scanning goes on.
        StandInCamera.show(activity.findView<PreviewView>()!!, "WIFI:S:home;T:WPA;P:secret;;")
        waitFor(10_000) { activity.getString(R.string.qr_start_failed) in activity.allText() }
        // server.showLoginQr gives a real sign-in code; once it is scanned, the screen waits for
        // the desktop's decision.
        StandInCamera.show(activity.findView<PreviewView>()!!, server.showLoginQr())
        waitFor(10_000) { activity.getString(R.string.qr_waiting) in activity.allText() }
        // Approving the pending mobile logins on the server is what lets the waiting app get its
        // token.
        server.decideMobileLogins(approve = true)
        waitFor(10_000) { store.readAccessToken().isNotBlank() }
    }

    @Test
    fun unauthorizedAnswerSignsOut() {
        signInDirectly()
        val activity = start()
        val token = store.readAccessToken()
        // Logging the token out on the server makes any later request with it answer unauthorized.
        AuthApi().logout(server.url, token)
        // The failing dashboard call is the only trigger here; runCatching keeps the test going,
        // and the app is expected to clear its session and return to the methods.
        runCatching { SessionsApi().getDashboard(server.url, token) }
        waitFor(10_000) { activity.getString(R.string.auth_choose_login) in activity.allText() }
        // A signed-out store reads as the empty string, not null.
        assertEquals("", store.readAccessToken())
    }

    @Test
    fun storedSessionSurvivesRestart() {
        signInDirectly()
        val choose = app.getString(R.string.auth_choose_login)
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // The first activity is taken fully down to destroyed, so the second start can rely only
        // on what was stored.
        first.pause().stop().destroy()
        val activity = start()
        assertTrue(choose !in activity.allText())
        assertEquals("user-1", store.readUserId())
    }
}
