/*
 * Renders the notice at index as a RuntimeNoticeCard, working out its submitting, disabled and
 * error state from the shared response data and binding the notice into the respond callback.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.allevex.app.feature.sessiondetail.RuntimeNotice

@Composable
internal fun runtimeNoticeItem(
    index: Int,
    items: List<RuntimeNotice>,
    respondingNoticeIds: Set<String>,
    canRespondToNotices: Boolean,
    noticeResponseErrors: Map<String, String>,
    onRespondNotice: (RuntimeNotice, Any?, Any?) -> Unit,
) {
    val notice = items[index]
    val isSubmitting = notice.noticeId in respondingNoticeIds
    // Any response still in flight disables this card too, not only the notice being submitted.
    val disabled = !canRespondToNotices || respondingNoticeIds.isNotEmpty()
    val noticeError = noticeResponseErrors[notice.noticeId]
    // Keyed on callback and notice, so the card keeps the same lambda across recompositions until
    // either changes.
    val handleRespond = remember<(Any?, Any?) -> Unit>(
        onRespondNotice,
        notice,
    ) {
        { value, kind -> onRespondNotice.invoke(notice, value, kind) }
    }
    RuntimeNoticeCard(
        notice = notice,
        isSubmitting = isSubmitting,
        disabled = disabled,
        submitError = noticeError,
        onRespond = handleRespond,
        showHeader = notice.type == "notification",
    )
}
