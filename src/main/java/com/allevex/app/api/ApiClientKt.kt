@file:JvmName("ApiClientKt")

package com.allevex.app.api

/**
 * A 401 counts only when a token was sent; anonymous 401s are not reported.
 */
internal fun shouldNotifyUnauthorized(statusCode: Int, authorizationToken: String?): Boolean =
    statusCode == 401 && !authorizationToken.isNullOrBlank()
