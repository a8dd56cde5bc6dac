package com.allevex.app.api

/**
 * Default origin for AinowCloudApi; request paths are appended to it unchanged.
 */
internal object AinowCloud {
    const val ORIGIN = "https://auth-service.example"
}
