/*
 * Holds the eleven values needed to handle the alternate action on a runtime notice and passes
 * them to handleRuntimeNoticeActionAlternateClick when invoked as a no-argument function. The maps
 * and MutableState objects are kept by reference, so any changes that function makes to drafts,
 * inputs, draft state or error state reach the caller's objects.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.allevex.app.feature.sessiondetail.RuntimeInputRequestForm
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.RuntimeNoticeAction

internal class RuntimeNoticeActionAlternateClickHandler(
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
    // Arguments follow the order of the constructor fields, so adding or reordering a field means
    // updating this call too.
    handleRuntimeNoticeActionAlternateClick(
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
