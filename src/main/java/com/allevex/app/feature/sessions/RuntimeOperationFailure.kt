/*
 * An IllegalStateException that carries an optional server failure code with its message.
 */
package com.allevex.app.feature.sessions

class RuntimeOperationFailure(
    val code: String?,
    message: String
) : IllegalStateException(message)
