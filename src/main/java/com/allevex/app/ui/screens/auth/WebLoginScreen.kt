/*
 * Drives sign-in from the web-login view model's state. While the state carries no session, it
 * shows a host choice: the official service or a self-hosted server URL. Once WebLogin or
 * Exchanging holds a session, it swaps to an embedded WebView. The host screen reads
 * viewModel.state on each composition and passes view-model methods down as callbacks, so every
 * state change happens in the view model and this code only reflects it. WebView state is taken
 * from and saved to the view model per session, so a recreated view can restore its page instead
 * of reloading the authorize URL.
 */
package com.allevex.app.ui.screens.auth

import android.content.Context
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.allevex.app.R
import com.allevex.app.feature.auth.WebLoginSession
import com.allevex.app.feature.auth.WebLoginState
import com.allevex.app.feature.auth.WebLoginViewModel
import com.allevex.app.feature.auth.webLoginApiOriginBridgeScript
import com.allevex.app.navigation.AppDestination
import com.allevex.app.ui.designsystem.AlleVexColors
import com.allevex.app.ui.designsystem.AuthErrorNotice
import com.allevex.app.ui.designsystem.BackPill
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.ScreenScaffold
import com.composables.icons.lucide.Info
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Server

/**
 * Routes each state to a screen. A session, when present, takes priority over the state-specific
 * branches below.
 */
@Composable
fun WebLoginHostScreen(
    viewModel: WebLoginViewModel,
    navigate: (AppDestination) -> Unit
) {
    val state = viewModel.state
    // The session comes only from WebLogin or Exchanging; every other state yields null and falls
    // into the inner when. For example, Exchanging(session) renders EmbeddedWebLogin with
    // exchanging = true, so the progress overlay shows over the same login page.
    when (val activeSession = (state as? WebLoginState.WebLogin)?.session ?: (state as? WebLoginState.Exchanging)?.session) {
        null -> when (state) {
            is WebLoginState.HostChoice -> HostChoiceScreen(
                choice = state,
                onSelfHost = viewModel::selectSelfHost,
                onOfficialLogin = viewModel::startOfficialLogin,
                onServerUrlChange = viewModel::updateServerUrl,
                onStart = viewModel::start,
                onBack = { navigate(AppDestination.LoginMethods) }
            )
            is WebLoginState.WebLogin, is WebLoginState.Exchanging -> Unit
            // LaunchedEffect keyed on Unit runs the navigation once for this composition, so
            // recomposing while still in Success does not navigate again.
            WebLoginState.Success -> LaunchedEffect(Unit) { navigate(AppDestination.Sessions) }
        }
        else -> EmbeddedWebLogin(
            session = activeSession,
            exchanging = state is WebLoginState.Exchanging,
            onHandleCallback = viewModel::handleCallback,
            onReportError = viewModel::reportWebError,
            onBack = viewModel::returnFromWebLogin,
            takeWebViewState = { viewModel.takeWebViewState(activeSession) },
            saveWebViewState = { viewModel.saveWebViewState(activeSession, it) }
        )
    }
}

/**
 * Shows the host choice. System back leaves for the login-methods destination rather than stepping
 * through view-model state.
 */
@Composable
private fun HostChoiceScreen(
    choice: WebLoginState.HostChoice,
    onSelfHost: () -> Unit,
    onOfficialLogin: () -> Unit,
    onServerUrlChange: (String) -> Unit,
    onStart: (String) -> Unit,
    onBack: () -> Unit
) {
    val colors = LocalAAColors.current
    // Registered before the scaffold so it takes effect whenever this screen is composed.
    BackHandler(onBack = onBack)
    ScreenScaffold {
        // The column scrolls and pads for the IME so the server URL field and its button stay
        // reachable with the keyboard open. The selection lambda passed here reduces the chosen
        // HostChoice to its serverUrl before calling onStart.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 32.dp)
                .padding(top = 74.dp, bottom = 30.dp),
            content = WebLoginScreenLambda6(onBack, choice, colors, onOfficialLogin, onSelfHost, { onStart(it.serverUrl) }, onServerUrlChange)
                as @Composable ColumnScope.() -> Unit,
        )
    }
}

/** The host choice column: back, the official service, the self-hosted form. */
internal fun webLoginColumnContent(
    onBack: () -> Unit,
    hostChoice: WebLoginState.HostChoice?,
    colors: AlleVexColors,
    onOfficialLogin: () -> Unit,
    onSelfHost: () -> Unit,
    onHostChoiceSelected: (WebLoginState.HostChoice) -> Unit,
    onServerUrlChange: (String) -> Unit,
    scope: ColumnScope,
    composer: Composer,
    changed: Int,
) {
    // A null choice emits nothing at all, not even the back pill.
    val choice = hostChoice ?: return
    val content: @Composable () -> Unit = { with(scope) {
        BackPill(stringResource(R.string.common_back), onBack)
        Spacer(Modifier.height(30.dp))
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                stringResource(R.string.auth_host_choice_title),
                color = colors.ink,
                fontSize = 28.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 34.sp
            )
            Row(verticalAlignment = Alignment.Top) {
                Icon(Lucide.Info, null, Modifier.size(17.dp), tint = colors.faint)
                Text(
                    stringResource(R.string.auth_host_choice_hint),
                    color = colors.muted,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(start = 9.dp),
                    lineHeight = 19.sp
                )
            }
        }
        Spacer(Modifier.height(30.dp))
        // The error notice appears only when the choice carries a message, with its own trailing
        // spacer so the buttons do not shift otherwise.
        choice.errorMessage?.let {
            AuthErrorNotice(it)
            Spacer(Modifier.height(18.dp))
        }
        Column(verticalArrangement = Arrangement.spacedBy(24.dp)) {
            // The label switches while the official login is opening. The button needs the
            // official service to be available and nothing to be busy, so a second tap during
            // opening is ignored.
            LoginMethodButton(
                text = stringResource(if (choice.openingOfficial) R.string.auth_opening_web_login else R.string.auth_official_service),
                primary = true,
                enabled = choice.officialServiceAvailable && !choice.isBusy,
                onClick = onOfficialLogin
            )
            // Once the self-hosted form is expanded, its entry button is removed and the animated
            // form below takes its place.
            if (!choice.selfHostExpanded) {
                LoginMethodButton(
                    text = stringResource(R.string.auth_self_host_service),
                    primary = false,
                    enabled = !choice.isBusy,
                    onClick = onSelfHost
                )
            }
            AnimatedVisibility(
                visible = choice.selfHostExpanded,
                enter = expandVertically() + fadeIn()
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(24.dp)) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        HorizontalDivider(Modifier.weight(1f), color = colors.ink.copy(alpha = 0.12f))
                        Text(stringResource(R.string.auth_or), color = colors.muted, fontSize = 14.sp)
                        HorizontalDivider(Modifier.weight(1f), color = colors.ink.copy(alpha = 0.12f))
                    }
                    // The form's start value is copied into the current choice as serverUrl, so
                    // the selection callback receives the whole HostChoice with the URL the user
                    // submitted.
                    SelfHostLoginForm(
                        choice = choice,
                        onServerUrlChange = onServerUrlChange,
                        onStart = { onHostChoiceSelected(choice.copy(serverUrl = it)) }
                    )
                }
            }
        }
    } }
    (content as (Composer, Int) -> Unit)(composer, 0)
}

@Composable
private fun SelfHostLoginForm(
    choice: WebLoginState.HostChoice,
    onServerUrlChange: (String) -> Unit,
    onStart: (String) -> Unit
) {
    val colors = LocalAAColors.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Submitting requires a non-blank URL and an idle state. For example, "   " or any URL while
    // checkingSelfHost sets isBusy leaves both the button and the IME action inert.
    val valid = choice.serverUrl.isNotBlank() && !choice.isBusy
    // Shared by the keyboard action and the button, so both paths apply the same validity check
    // and hide the keyboard before starting.
    val submit = {
        if (valid) {
            keyboard?.hide()
            onStart(choice.serverUrl)
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            stringResource(R.string.auth_self_host_service),
            color = colors.ink,
            fontSize = 15.3.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 21.sp
        )
        // Editing is disabled while busy, so the URL being checked cannot change under the check.
        AuthInputRow(
            value = choice.serverUrl,
            onValueChange = onServerUrlChange,
            label = stringResource(R.string.auth_backend_url),
            icon = Lucide.Server,
            isEnabled = !choice.isBusy,
            onSubmit = submit
        )
        // The label shows the checking text while a self-host check runs; enabled follows the same
        // rule as submit.
        LoginMethodButton(
            text = stringResource(if (choice.checkingSelfHost) R.string.common_checking else R.string.auth_connect_server),
            primary = true,
            enabled = valid,
            onClick = submit
        )
    }
}

@Composable
private fun EmbeddedWebLogin(
    session: WebLoginSession,
    exchanging: Boolean,
    onHandleCallback: (String) -> Unit,
    onReportError: (String) -> Unit,
    onBack: () -> Unit,
    takeWebViewState: () -> Bundle?,
    saveWebViewState: (Bundle) -> Unit
) {
    // All three states are keyed on the session. A new session resets loading to true and drops
    // the previous view and load error.
    val loading = remember(session) { mutableStateOf(true) }
    val webView = remember(session) { mutableStateOf<WebView?>(null) }
    val loadError = remember(session) { mutableStateOf<WebLoginLoadError?>(null) }
    // Back here is handed to the view model's returnFromWebLogin, not to page history inside the
    // WebView.
    BackHandler(onBack = onBack)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars)
    ) {
        Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
            BackPill(stringResource(R.string.common_back), onBack)
        }
        Box(Modifier.fillMaxSize()) {
            // ready becomes true only through the callback passed in that position. If it stays
            // false, nothing is restored or loaded into the view.
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { context ->
                    var ready = false
                    WebLoginScreenLambda2(session, onHandleCallback, { onReportError(it.message) }, { ready = true }, loading, loadError)(context).also { view ->
                        webView.value = view
                        // Loads the authorize URL when there is no saved Bundle or when
                        // restoreState returns null. A successful restore keeps the restored page
                        // and skips the fresh load.
                        if (ready && takeWebViewState()?.let { view.restoreState(it) } == null) {
                            view.loadUrl(session.authorizeUrl)
                        }
                    }
                }
            )
            // The spinner overlays the page both while pages load and while the callback is being
            // exchanged after the page has finished.
            if (loading.value || exchanging) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        }
    }
    // Keyed on the session; only a non-null state is passed to saveWebViewState, so an absent
    // state never overwrites a saved one.
    DisposableEffect(session) { WebLoginWebViewDisposable(webView) { state -> state?.let(saveWebViewState) } }
}

/** A web-login failure that sends the user back to the host choice. */
class WebLoginError(val message: String)

/** A page of the login flow that failed to load. */
class WebLoginLoadError(val message: String)

/** The login WebView: locked-down settings, the API-origin bridge and [SecureLoginWebViewClient]; [onFinished] runs once it may load. */
internal fun createWebLoginView(
    session: WebLoginSession,
    onAppCallback: (String) -> Unit,
    onError: (WebLoginError) -> Unit,
    onFinished: () -> Unit,
    loadingState: MutableState<Boolean>,
    loadErrorState: MutableState<WebLoginLoadError?>,
    context: Context,
): WebView = WebView(context).also { view ->
    view.settings.javaScriptEnabled = true
    /**
     * DOM storage stays on for the login pages. File and content URLs are blocked so the view can
     * only reach web content.
     */
    view.settings.domStorageEnabled = true
    view.settings.allowFileAccess = false
    view.settings.allowContentAccess = false
    /**
     * Scripts cannot open popups or extra windows, so every navigation stays in this single view
     * where the client can see it.
     */
    view.settings.javaScriptCanOpenWindowsAutomatically = false
    view.settings.setSupportMultipleWindows(false)
    /**
     * CookieManager is a process-wide singleton, so accepting cookies applies app-wide.
     * Third-party cookies are refused only for this view.
     */
    CookieManager.getInstance().setAcceptCookie(true)
    CookieManager.getInstance().setAcceptThirdPartyCookies(view, false)
    /**
     * Without document-start script support the bridge cannot be injected. The error is reported
     * and the block returns before a client is set or onFinished runs, so the caller never loads
     * the page.
     */
    if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
        onError(WebLoginError("Update Android System WebView to continue signing in."))
        return@also
    }
    /**
     * The bridge script is limited to the single OAuth web origin, so pages from other origins
     * loaded in this view do not receive it.
     */
    WebViewCompat.addDocumentStartJavaScript(
        view,
        webLoginApiOriginBridgeScript(session.oauthWebOrigin),
        setOf(session.oauthWebOrigin)
    )
    /**
     * The client writes loading changes straight into the shared state the screen reads, and wraps
     * its error strings into WebLoginError for the caller.
     */
    view.webViewClient = SecureLoginWebViewClient(
        onLoadingChange = { loadingState.value = it },
        onAppCallback = onAppCallback,
        onError = { onError(WebLoginError(it)) }
    )
    /**
     * Runs last, only after every setup step has succeeded, marking the view ready for the caller
     * to restore or load.
     */
    onFinished()
}
