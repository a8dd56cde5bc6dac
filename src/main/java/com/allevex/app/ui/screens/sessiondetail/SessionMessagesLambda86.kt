package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

/**
 * Zero-argument callback. The four MutableState fields are read when it runs, but value keeps
 * whatever it held when this was built.
 */
class SessionMessagesLambda86(
  val onConfirm: (String) -> Unit,
  val value: String,
  val draft: MutableState<String>,
  val expanded: MutableState<Boolean>,
  val error: MutableState<String?>,
  val focused: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    confirmEditableUserMessage(
        onConfirm,
        value,
        draft,
        expanded,
        error,
        focused,
    )
  }
}
