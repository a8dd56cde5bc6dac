@file:JvmName("ApiClientKt")

package com.allevex.app.api

import java.net.URLEncoder

/**
 * A 401 counts only when a token was sent; anonymous 401s are not reported.
 */
internal fun shouldNotifyUnauthorized(statusCode: Int, authorizationToken: String?): Boolean =
    statusCode == 401 && !authorizationToken.isNullOrBlank()

/** Path ids are encoded so a slash or space stays within one segment. */
internal fun urlEncode(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
