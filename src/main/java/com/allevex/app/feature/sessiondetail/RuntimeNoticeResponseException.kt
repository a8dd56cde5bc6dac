/*
 * An IllegalStateException that also carries an optional code string beside its message.
 */
package com.allevex.app.feature.sessiondetail

class RuntimeNoticeResponseException(
    val code: String?,
    message: String,
) : IllegalStateException(message)
