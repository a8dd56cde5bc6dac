/*
 * Holds every input of the message list from construction and replays them into messageListContent
 * each time it is invoked with a Composer and a changed flag. The fields are captured once, so
 * hasMore, loadingOlder, items and isStreaming keep the values they had when the instance was
 * built. The two MutableState fields and the LazyListState are objects whose contents can still
 * change between calls. Nothing is computed here; the class only turns a long argument list into a
 * two-argument function.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessiondetail.PlanPlacement
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.TimelineMessage
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.functions.Function2

/**
 * The constructor order matches the forwarding call below, with composer and changed appended
 * after visibleState.
 */
class SessionMessagesLambda28(
    val state: MutableState<*>,
    val scope: CoroutineScope,
    val listState: LazyListState,
    val readingState: TimelineReadingState,
    val dragThreshold: Float,
    val scrollInput: MessageListScrollInput,
    val edgePx: Float,
    val bottomPx: Float,
    val sessionId: String,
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
    val visibleState: MutableState<
        List<TimelineEntry>?
    >,
) : Function2<Composer?, Int, Unit> {
  override fun invoke(
    composer: Composer?,
    changed: Int,
  ) {
    // Arguments are passed by position, and dragThreshold, edgePx, bottomPx and topPx are all
    // Float, while several callbacks share the (String) -> Unit type, so a swapped pair would
    // still compile.
    messageListContent(
        state,
        scope,
        listState,
        readingState,
        dragThreshold,
        scrollInput,
        edgePx,
        bottomPx,
        sessionId,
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
        visibleState,
        composer,
        changed,
    )
  }
}
