/*
 * Bundles an image URL with an authorization token and a cache key.
 */
package com.allevex.app.feature.sessiondetail

data class AttachmentImageRequest(
    val url: String,
    val authorizationToken: String,
    val cacheKey: String
)
