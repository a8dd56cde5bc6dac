package com.allevex.app.feature.devices

/**
 * Pairs a gateway base URL with an API key, both empty strings unless given.
 */
data class RuntimeGatewayDraft(
    val baseUrl: String = "",
    val apiKey: String = "",
)
