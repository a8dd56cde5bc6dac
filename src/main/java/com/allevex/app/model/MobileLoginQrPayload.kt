package com.allevex.app.model

/** What a scanned login QR code names: the server, the login request and its poll secret. */
data class MobileLoginQrPayload(
    val serverUrl: String,
    val requestId: String,
    val pollToken: String,
    val expiresAt: String?,
)
