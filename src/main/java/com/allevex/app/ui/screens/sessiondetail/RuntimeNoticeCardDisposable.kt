/*
 * When its effect is disposed, it removes the lifecycle observer and then flushes the draft store
 * for the notice's session and notice ids.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.allevex.app.feature.sessiondetail.RuntimeNotice

internal class RuntimeNoticeCardDisposable(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleEventObserver,
  private val draftStore: RuntimeNoticeDraftStore,
  private val notice: RuntimeNotice
) : DisposableEffectResult {
  override fun dispose() {
    lifecycleOwner.lifecycle.removeObserver(observer)
    // Both ids come from the notice, so only that notice's entry is flushed.
    draftStore.flush(notice.sessionId, notice.noticeId)
  }
}
