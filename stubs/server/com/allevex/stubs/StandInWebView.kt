// Stand-in for Android System WebView's document-start scripts, which Robolectric's WebView lacks:
// the feature reports as supported and each script is kept by its origin rules.
package com.allevex.stubs

import android.webkit.WebView
import androidx.webkit.ScriptHandler
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(WebViewFeature::class)
class StandInWebViewFeature {
    companion object {
        @JvmStatic @Implementation
        fun isFeatureSupported(feature: String): Boolean = feature == WebViewFeature.DOCUMENT_START_SCRIPT
    }
}

@Implements(WebViewCompat::class)
class StandInWebViewCompat {
    companion object {
        val scripts = HashMap<Set<String>, String>()

        @JvmStatic @Implementation
        fun addDocumentStartJavaScript(webView: WebView, script: String, allowedOriginRules: Set<String>): ScriptHandler? {
            scripts[allowedOriginRules] = script
            return null
        }
    }
}
