/*
 * Supplies the cleanup for a Compose disposable effect whose WebView is held in shared state.
 */
package com.allevex.app.ui.screens.auth

import android.os.Bundle
import android.webkit.WebView

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

// Saves the WebView state, tears the view down and clears the held reference.
internal class WebLoginWebViewDisposable(
    private val webViewState: MutableState<WebView?>,
    private val onSaveState: (Bundle?) -> Unit,
) : DisposableEffectResult {
  override fun dispose() {
    val embedded = webViewState.value
    if (embedded != null) {
      val state = Bundle()
      // saveState returns null when saving fails, so onSaveState only gets a filled bundle. Saving
      // must come before clearHistory, or there would be no history left to save.
      if (embedded.saveState(state) != null) {
        onSaveState(state)
      }
      embedded.stopLoading()
      embedded.clearHistory()
      embedded.loadUrl("about:blank")
      embedded.removeAllViews()
      embedded.destroy()
    }
    // This runs even when no view was held, so the state never keeps a destroyed WebView.
    webViewState.value = null
  }
}
