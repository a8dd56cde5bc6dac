/*
 * Builds lazy list content by passing its captured timeline data, plan state and callbacks, plus
 * the LazyListScope it receives, to messageListItems. Unlike the other wrappers here, it takes no
 * Composer or changed flag, since it is a one-argument function whose only input is the list
 * scope.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.allevex.app.feature.sessiondetail.PlanPlacement
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.TimelineMessage
import kotlin.jvm.functions.Function1

class SessionMessagesLambda90(
    val header: (@Composable () -> Unit)?,
    val placement: PlanPlacement,
    val planId: String,
    val items: List<TimelineEntry>,
    val pending: List<PendingResponseDisplay>,
    val isStreaming: Boolean,
    val contentSpacing: Dp,
    val renderItem: @Composable (TimelineEntry) -> Unit,
    val expanded: Set<String>,
    val showEmpty: Boolean,
    val planStates: Map<String, PlanInlineState>,
    val onAction: (String, PlanInlineAction, String?) -> Unit,
    val hasMore: Boolean,
    val title: String,
    val onLoadOlder: ((String) -> Unit)?,
    val onRetry: ((
        String,
        TimelineMessage,
        TimelinePart.Error?
    ) -> Unit)?,
    val attachments: Map<String, AttachmentUiState>,
    val sessionId: String,
    val controller: SessionDetailController,
    val onOpenPlan: ((String) -> Unit)?,
    val onCopy: ((String) -> Unit)?,
    val onEdit: ((String) -> Unit)?,
    val drafts: Map<String, TimelinePartDraftTextControllers>,
    val onDelete: ((String) -> Unit)?,
) : Function1<LazyListScope, Unit> {
  /**
   * The scope arrives with each call, while every other value was fixed at construction, so a new
   * instance is needed when items, pending or hasMore change.
   */
  override fun invoke(lazyListScope: LazyListScope) {
    // lazyListScope goes last, after all the captured values.
    messageListItems(
        header,
        placement,
        planId,
        items,
        pending,
        isStreaming,
        contentSpacing,
        renderItem,
        expanded,
        showEmpty,
        planStates,
        onAction,
        hasMore,
        title,
        onLoadOlder,
        onRetry,
        attachments,
        sessionId,
        controller,
        onOpenPlan,
        onCopy,
        onEdit,
        drafts,
        onDelete,
        lazyListScope,
    )
  }
}
