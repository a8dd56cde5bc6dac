/*
 * Packs the WebView factory into a one-argument function object. It captures the login session,
 * three callbacks and the mutable loading and load-error states. Each invoke passes them with the
 * given Context to createWebLoginView and returns the view it builds.
 */
package com.allevex.app.ui.screens.auth

import android.content.Context
import android.webkit.WebView

import androidx.compose.runtime.MutableState

import com.allevex.app.feature.auth.WebLoginSession

internal class WebLoginScreenLambda2(
    private val session: WebLoginSession,
    private val onAppCallback: (String) -> Unit,
    private val onError: (WebLoginError) -> Unit,
    private val onFinished: () -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val loadErrorState: MutableState<WebLoginLoadError?>,
) : Function1<Context, WebView> {
  override fun invoke(context: Context): WebView = createWebLoginView(session, onAppCallback, onError, onFinished,
      loadingState, loadErrorState, context)
}
