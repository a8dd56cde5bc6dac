/*
 * Carries a list of timeline attachments as one result value.
 */
package com.allevex.app.feature.sessiondetail

data class SendMessageResult(
    val attachments: List<TimelineAttachment>,
)
