/*
 * Holds the eleven values needed to handle the main action on a runtime notice and passes them to
 * handleRuntimeNoticeActionClick when invoked as a no-argument function. Its fields match the
 * alternate click handler's, and only the called function differs. The maps and states are shared
 * by reference with the caller.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.allevex.app.feature.sessiondetail.RuntimeInputRequestForm
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.RuntimeNoticeAction

internal class RuntimeNoticeActionClickHandler(
  private val action: RuntimeNoticeAction,
  private val form: RuntimeInputRequestForm?,
  private val focusManager: FocusManager,
  private val text: String,
  private val drafts: MutableMap<String, RuntimeInputDraft>,
  private val onSubmit: (String, RuntimeNoticeAction) -> Unit,
  private val inputs: MutableMap<String, String>,
  private val draftState: MutableState<RuntimeNoticeDraft>,
  private val store: RuntimeNoticeDraftStore,
  private val notice: RuntimeNotice,
  private val errorState: MutableState<String?>
) : () -> Unit {
  override fun invoke() {
    // The fields are passed in constructor order, so a new or reordered field needs the same
    // change here.
    handleRuntimeNoticeActionClick(
      action,
      form,
      focusManager,
      text,
      drafts,
      onSubmit,
      inputs,
      draftState,
      store,
      notice,
      errorState
    )
  }
}
