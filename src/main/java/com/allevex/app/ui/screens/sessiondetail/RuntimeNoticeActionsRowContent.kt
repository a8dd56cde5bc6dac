/*
 * Holds the fourteen values that RuntimeNoticeActionsRow needs and renders that row when invoked
 * with a FlowRowScope. In Kotlin, a receiver function type and a one-parameter function type are
 * interchangeable, so this object can serve as FlowRow content. The drafts, inputs, draft state
 * and error state are passed by reference, so the row works on the same objects its creator holds.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.allevex.app.feature.sessiondetail.RuntimeInputRequestForm
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.RuntimeNoticeAction

internal class RuntimeNoticeActionsRowContent(
  private val items: List<RuntimeNoticeAction>,
  private val form: RuntimeInputRequestForm?,
  private val isReadOnly: Boolean,
  private val label: String,
  private val isSending: Boolean,
  private val isValid: Boolean,
  private val focusManager: FocusManager,
  private val draftState: MutableState<RuntimeNoticeDraft>,
  private val store: RuntimeNoticeDraftStore,
  private val notice: RuntimeNotice,
  private val drafts: MutableMap<String, RuntimeInputDraft>,
  private val errorState: MutableState<String?>,
  private val onSubmit: (String, RuntimeNoticeAction) -> Unit,
  private val inputs: MutableMap<String, String>
) : @Composable (FlowRowScope) -> Unit {
  @Composable
  override fun invoke(FlowRow: FlowRowScope) {
    RuntimeNoticeActionsRow(
      items,
      form,
      isReadOnly,
      label,
      isSending,
      isValid,
      focusManager,
      draftState,
      store,
      notice,
      drafts,
      errorState,
      onSubmit,
      inputs,
      FlowRow
    )
  }
}
