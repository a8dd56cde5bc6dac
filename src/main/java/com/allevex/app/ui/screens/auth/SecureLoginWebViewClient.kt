package com.allevex.app.ui.screens.auth

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allevex.app.feature.auth.WEB_LOGIN_CALLBACK_URL

/**
 * Keeps the login page on http(s): the app callback goes to [onAppCallback] instead of loading,
 * other schemes are blocked, and main-frame load, HTTP and SSL errors (the load is cancelled) go to
 * [onError].
 */
class SecureLoginWebViewClient(
    private val onLoadingChange: (Boolean) -> Unit,
    private val onAppCallback: (String) -> Unit,
    private val onError: (String) -> Unit,
) : WebViewClient() {
    @Deprecated("Also reached through the WebResourceRequest overload.")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (url.startsWith(WEB_LOGIN_CALLBACK_URL)) {
            onAppCallback(url)
            return true
        }
        return !url.startsWith("https://") && !url.startsWith("http://")
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = onLoadingChange(true)

    override fun onPageFinished(view: WebView, url: String?) = onLoadingChange(false)

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) onError(error.description.toString())
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        if (request.isForMainFrame) onError("HTTP ${errorResponse.statusCode} ${errorResponse.reasonPhrase.orEmpty()}".trim())
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        handler.cancel()
        onError("The server's certificate is not trusted.")
    }
}
