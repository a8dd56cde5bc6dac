package com.allevex.app.feature.auth

/** Where the web login stands: choosing a server, on the login page, exchanging the code, done. */
sealed interface WebLoginState {
    data class HostChoice(
        val serverUrl: String = "",
        val errorMessage: String? = null,
        val openingOfficial: Boolean = false,
        val officialServiceAvailable: Boolean = false,
        val selfHostExpanded: Boolean = false,
        val checkingSelfHost: Boolean = false,
    ) : WebLoginState {
        val isBusy: Boolean get() = openingOfficial || checkingSelfHost
    }

    class WebLogin(val session: WebLoginSession) : WebLoginState

    class Exchanging(val session: WebLoginSession) : WebLoginState

    object Success : WebLoginState
}
