/*
 * Wraps the screen's read-only composer click handler as a no-argument function. Four state
 * holders are captured and forwarded unchanged on every call.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessiondetail.SessionDetailState

/** Function reference to the screen's handleReadOnlyComposerClick, bound to the captured screen state. */
internal class SessionDetailHandleReadOnlyClick(
    private val takeoverConfirm: MutableState<Boolean>,
    private val state: MutableState<SessionDetailState>,
    private val readOnlyComposerTapCount: MutableState<Int>,
    private val showDeviceOffline: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Each field is a MutableState reference, not a snapshot, so the called function works on the
     * same holders the screen owns, including the tap counter.
     */
    override fun invoke() = `SessionDetailScreen$handleReadOnlyComposerClick`(
        takeoverConfirm, state, readOnlyComposerTapCount, showDeviceOffline,
    )
}
