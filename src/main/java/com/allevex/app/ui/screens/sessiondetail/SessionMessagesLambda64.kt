/*
 * Captures the scroll inputs and timeline data of the message list and forwards them to
 * messageListScrollContent whenever it is invoked with a Composer and a changed flag. Compared
 * with SessionMessagesLambda28 it has no bottomPx or visibleState, and its fields begin with
 * scrollInput, readingState and dragThreshold. Every value is fixed at construction, apart from
 * the contents of the MutableState and LazyListState objects.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessiondetail.PlanPlacement
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.TimelineMessage
import kotlin.jvm.functions.Function2

/**
 * The constructor order mirrors the argument order of the call in invoke, which differs from the
 * order in SessionMessagesLambda28, so parameters cannot be copied between the two by position.
 */
class SessionMessagesLambda64(
    val scrollInput: MessageListScrollInput,
    val readingState: TimelineReadingState,
    val dragThreshold: Float,
    val edgePx: Float,
    val sessionId: String,
    val state: MutableState<*>,
    val listState: LazyListState,
    val topPx: Float,
    val onSelect: @Composable () -> Unit,
    val placement: PlanPlacement,
    val renderItem: @Composable (TimelineEntry) -> Unit,
    val planId: String,
    val items: List<TimelineEntry>,
    val expanded: Set<String>,
    val isStreaming: Boolean,
    val planStates: Map<String, PlanInlineState>,
    val onAction: (String, PlanInlineAction, String?) -> Unit,
    val pending: List<PendingResponseDisplay>,
    val hasMore: Boolean,
    val title: String,
    val controller: SessionDetailController,
    val onRetry: ((
        String,
        TimelineMessage,
        TimelinePart.Error?
    ) -> Unit)?,
    val onOpenPlan: ((String) -> Unit)?,
    val onCopy: ((String) -> Unit)?,
    val onEdit: ((String) -> Unit)?,
    val onDelete: ((String) -> Unit)?,
    val attachments: Map<String, AttachmentUiState>,
    val drafts: Map<String, TimelinePartDraftTextControllers>,
    val onLoadOlder: ((String) -> Unit)?,
    val loadingOlder: Boolean,
) : Function2<Composer?, Int, Unit> {
  override fun invoke(
    composer: Composer?,
    changed: Int,
  ) {
    // dragThreshold, edgePx and topPx are all Float, and onOpenPlan, onCopy, onEdit, onDelete and
    // onLoadOlder share one nullable callback type, so a positional swap here would compile
    // unnoticed.
    messageListScrollContent(
        scrollInput,
        readingState,
        dragThreshold,
        edgePx,
        sessionId,
        state,
        listState,
        topPx,
        onSelect,
        placement,
        renderItem,
        planId,
        items,
        expanded,
        isStreaming,
        planStates,
        onAction,
        pending,
        hasMore,
        title,
        controller,
        onRetry,
        onOpenPlan,
        onCopy,
        onEdit,
        onDelete,
        attachments,
        drafts,
        onLoadOlder,
        loadingOlder,
        composer,
        changed,
    )
  }
}
