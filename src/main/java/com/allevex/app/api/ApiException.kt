/*
 * API error carrying a message, optional HTTP status and optional server error code.
 */
package com.allevex.app.api

class ApiException(
    override val message: String,
    val statusCode: Int? = null,
    cause: Throwable? = null,
    val errorCode: String? = null,
) : Exception(message, cause)
