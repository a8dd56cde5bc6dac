package com.allevex.app.feature.auth

/** The QR sign-in screen: a scanned code is being sent, or the last attempt failed. */
data class QrLoginState(val isRequesting: Boolean = false, val errorMessage: String? = null)
