package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.TimelineMessage
import kotlin.jvm.functions.Function2

/**
 * Deferred call to SessionMessageChrome. The three dirty values are fixed at construction, while
 * the composer and changed arrive fresh on each invoke.
 */
class SessionMessagesLambda37(
  val message: TimelineMessage,
  val expanded: Boolean,
  val highlighted: Boolean,
  val key: String,
  val onToggle: ((String) -> Unit)?,
  val content: @Composable ColumnScope.() -> Unit,
  val notice: RuntimeNotice?,
  val isError: Boolean,
  val isPending: Boolean,
  val label: String?,
  val actions: (@Composable ColumnScope.() -> Unit)?,
  val dirty: Int,
  val dirty1: Int,
  val dirty2: Int,
) : Function2<Composer?, Int, Unit> {
  override fun invoke(
    composer: Composer?,
    changed: Int,
  ) {
    // dirty, dirty1 and dirty2 go in this order, just before the composer.
    SessionMessageChrome(
        message,
        expanded,
        highlighted,
        key,
        onToggle,
        content,
        notice,
        isError,
        isPending,
        label,
        actions,
        dirty,
        dirty1,
        dirty2,
        composer,
        changed,
    )
  }
}
