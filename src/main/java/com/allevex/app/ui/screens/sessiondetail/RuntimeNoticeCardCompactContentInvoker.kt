/*
 * Holds eleven values for a runtime notice card and renders RuntimeNoticeCardCompactContent with
 * them when invoked as a composable with no arguments. It matches the fields of
 * RuntimeNoticeCardContentInvoker and differs only in the composable it calls.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.RuntimeNoticeAction

internal class RuntimeNoticeCardCompactContentInvoker(
  private val notice: RuntimeNotice,
  private val isPrimary: Boolean,
  private val isSecondary: Boolean,
  private val label: String,
  private val onAction: (String, RuntimeNoticeAction) -> Unit,
  private val modifier: Modifier,
  private val isEditable: Boolean,
  private val isExpanded: Boolean,
  private val isCompact: Boolean,
  private val isEnabled: Boolean,
  private val onValueChange: (String) -> Unit
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // The values are passed in constructor order, so the field list and this call must change
    // together.
    RuntimeNoticeCardCompactContent(
      notice,
      isPrimary,
      isSecondary,
      label,
      onAction,
      modifier,
      isEditable,
      isExpanded,
      isCompact,
      isEnabled,
      onValueChange
    )
  }
}
