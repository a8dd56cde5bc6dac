package com.allevex.app.feature.terminal

/**
 * Either signal alone counts as unauthorized; when both are null the result is false.
 */
internal fun isUnauthorizedTerminalConnection(
    httpStatusCode: Int? = null,
    closeCode: Int? = null,
): Boolean = httpStatusCode == 401 || closeCode == 4401
