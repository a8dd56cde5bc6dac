/*
 * Stores the inputs of CopyableMessage, including its optional callbacks and content slots, and
 * passes them on with the composer and changed flag each time it is invoked. The three dirty
 * values are set once at construction.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.TimelineMessage
import kotlin.jvm.functions.Function2

class SessionMessagesLambda53(
  val message: TimelineMessage,
  val isStreaming: Boolean,
  val title: String?,
  val subtitle: String?,
  val controller: SessionDetailController?,
  val content: (@Composable ColumnScope.() -> Unit)?,
  val onCopy: ((String) -> Unit)?,
  val onEdit: ((String) -> Unit)?,
  val onDelete: ((String) -> Unit)?,
  val onOpen: ((String) -> Unit)?,
  val notice: RuntimeNotice?,
  val isExpanded: Boolean,
  val copiedLabel: Set<String>,
  val customMenuItems: Map<String, String>,
  val actions: (@Composable ColumnScope.() -> Unit)?,
  val dirty: Int,
  val dirty1: Int,
  val dirty2: Int,
) : Function2<Composer?, Int, Unit> {
  override fun invoke(
    composer: Composer?,
    changed: Int,
  ) {
    // No null check is made here, so a null controller, content, notice, actions or callback goes
    // straight to CopyableMessage.
    CopyableMessage(
        message,
        isStreaming,
        title,
        subtitle,
        controller,
        content,
        onCopy,
        onEdit,
        onDelete,
        onOpen,
        notice,
        isExpanded,
        copiedLabel,
        customMenuItems,
        actions,
        dirty,
        dirty1,
        dirty2,
        composer,
        changed,
    )
  }
}
