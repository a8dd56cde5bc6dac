/*
 * Renders one timeline row: it takes the item at index, provides the id of that item's first
 * message through LocalReadingMessage, and hands the item with its other arguments to
 * timelineItemMessages. darkMode arrives there as darkTheme and onOpenFile as onOpenWorkspaceFile,
 * while index itself is not passed on.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.allevex.app.feature.sessiondetail.PlanPlacement
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.SessionDetailController

@Composable
internal fun timelineItemContent(
    index: Int,
    items: List<TimelineRenderItem>,
    planPlacement: PlanPlacement,
    planEntry: ((Any?, Any?, Any?) -> Any?)?,
    darkMode: Boolean,
    workspaceRoot: String?,
    onOpenFile: (Any?) -> Unit,
    loadWorkspaceImage: (Any?, Any?, Any?) -> Unit,
    agentActionsByTurnEnd: Map<String, Any?>,
    sessionId: String,
    controller: SessionDetailController,
    onPreviewAttachment: (Any?) -> Unit,
    onOpenAttachment: (Any?) -> Unit,
    onCopyMessage: (Any?) -> Unit,
    interactionByTarget: Map<String, Any?>,
    canRespondToNotices: Boolean,
    respondingNoticeIds: Set<String>,
    noticeResponseErrors: Map<String, String>,
    onRespondNotice: (RuntimeNotice, Any?, Any?) -> Unit,
    onShareReply: (Any?) -> Unit,
) {
    // first() throws on an empty list, so every item rendered here needs at least one message, and
    // index must be within items.
    val message = items[index].messages.first()
    // Code inside timelineItemMessages can read this message id from LocalReadingMessage without
    // it being passed as a parameter.
    CompositionLocalProvider(
        LocalReadingMessage provides message.id,
    ) {
        timelineItemMessages(
            planPlacement = planPlacement,
            item = items[index],
            planEntry = planEntry,
            darkTheme = darkMode,
            workspaceRoot = workspaceRoot,
            onOpenWorkspaceFile = onOpenFile,
            loadWorkspaceImage = loadWorkspaceImage,
            agentActionsByTurnEnd = agentActionsByTurnEnd,
            sessionId = sessionId,
            controller = controller,
            onPreviewAttachment = onPreviewAttachment,
            onOpenAttachment = onOpenAttachment,
            onCopyMessage = onCopyMessage,
            interactionByTarget = interactionByTarget,
            canRespondToNotices = canRespondToNotices,
            respondingNoticeIds = respondingNoticeIds,
            noticeResponseErrors = noticeResponseErrors,
            onRespondNotice = onRespondNotice,
            onShareReply = onShareReply,
        )
    }
}
