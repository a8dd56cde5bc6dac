package com.allevex.app.feature.auth

import java.util.concurrent.atomic.AtomicBoolean

class WebLoginSession(
    val serverUrl: String,
    val oauthWebOrigin: String,
    val authorizeUrl: String,
    val state: String,
    private val codeVerifier: String,
) {
    /**
     * Nothing resets this flag, so each session accepts at most one callback.
     */
    private val callbackConsumed = AtomicBoolean(false)

    /**
     * Internal so only this module can read the verifier.
     */
    internal fun getCodeVerifier(): String = codeVerifier

    // Returns true only for the first caller; later calls see the callback as already handled.
    internal fun consumeCallback(): Boolean = callbackConsumed.compareAndSet(false, true)
}
