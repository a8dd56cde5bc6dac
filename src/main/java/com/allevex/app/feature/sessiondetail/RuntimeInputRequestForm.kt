/*
 * Pairs a RuntimeNoticeAction with the ordered questions it carries.
 */
package com.allevex.app.feature.sessiondetail

internal data class RuntimeInputRequestForm(
    val action: RuntimeNoticeAction,
    val questions: List<RuntimeInputRequestQuestion>,
)
