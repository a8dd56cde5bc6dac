/*
 * Renders one timeline row in three parts: the plans placed before it, a body chosen by the row's
 * kind, then an optional reply action bar. The class keeps every input as a constructor property
 * and implements the composable function type, so an instance can be passed wherever content
 * lambdas are expected. The plan lookup and the action-bar lookup both use the item's key.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.allevex.app.api.PlanDocument
import com.allevex.app.feature.sessiondetail.PlanPlacement
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.RuntimeNoticeAction
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.TimelineAttachment
import java.io.File

/**
 * All inputs are read-only properties, so showing different data or callbacks needs a new
 * instance.
 */
internal class MessageListItemContent(
    private val planPlacement: PlanPlacement,
    private val item: TimelineRenderItem,
    private val planEntry: (@Composable (PlanDocument) -> Unit)?,
    private val darkMode: Boolean,
    private val workspaceRoot: String,
    private val onOpenFile: (String) -> Unit,
    private val loadWorkspaceImage: suspend (String, Boolean) -> Result<File>,
    private val agentActionsByTurnEnd: Map<String, AgentReplyAction>,
    private val sessionId: String,
    private val controller: SessionDetailController,
    private val onPreviewAttachment: (TimelineAttachment) -> Unit,
    private val onOpenAttachment: (TimelineAttachment) -> Unit,
    private val onCopyMessage: (String) -> Unit,
    private val interactionByTarget: Map<String, RuntimeNotice>,
    private val canRespondToNotices: Boolean,
    private val respondingNoticeIds: Set<String>,
    private val noticeResponseErrors: Map<String, String>,
    private val onRespondNotice: (RuntimeNotice, RuntimeNoticeAction, Map<String, Any?>) -> Unit,
    private val onShareReply: (List<String>) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            Column(verticalArrangement = Arrangement.spacedBy(7.dp), horizontalAlignment = Alignment.Start) {
                // The plan column is emitted only when a plan-entry composable exists and at least
                // one plan is placed before this key; a missing key gives an empty list through
                // orEmpty, so nothing is drawn.
                planPlacement.before[item.key].orEmpty().takeIf { planEntry != null && it.isNotEmpty() }?.let { plans ->
                    Column(
                        modifier = Modifier.padding(bottom = 9.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Keying by plan id and revision means a new revision of the same plan
                        // starts with fresh composition state.
                        plans.forEach { plan ->
                            key("plan:${plan.planId}:${plan.revision}") {
                                planEntry?.invoke(plan)
                            }
                        }
                    }
                }
                // Only single messages receive the full set of attachment, copy and notice
                // callbacks; tool runs get file opening and image loading, while reconnect and
                // agent-call groups get just their messages and theme.
                when (item) {
                    is TimelineRenderItem.Single -> {
                        // Only single messages are wrapped in ReadingMessage, which receives the
                        // message id; grouped items are not.
                        ReadingMessage(item.message.id) {
                            singleMessageContent(
                                item = item,
                                darkMode = darkMode,
                                sessionId = sessionId,
                                workspaceRoot = workspaceRoot,
                                controller = controller,
                                loadWorkspaceImage = loadWorkspaceImage,
                                onPreviewAttachment = onPreviewAttachment,
                                onOpenAttachment = onOpenAttachment,
                                onCopyMessage = onCopyMessage,
                                onOpenFile = onOpenFile,
                                interactionByTarget = interactionByTarget,
                                canRespondToNotices = canRespondToNotices,
                                respondingNoticeIds = respondingNoticeIds,
                                noticeResponseErrors = noticeResponseErrors,
                                onRespondNotice = onRespondNotice
                            )
                        }
                    }
                    is TimelineRenderItem.ToolRun -> ToolRunGroup(
                        item.messages,
                        darkMode,
                        workspaceRoot,
                        onOpenFile,
                        loadWorkspaceImage
                    )
                    is TimelineRenderItem.Reconnect -> ReconnectGroup(item.messages, darkMode)
                    is TimelineRenderItem.AgentCalls -> AgentCallGroup(item.messages, darkMode)
                }
                // Shown only when an action is mapped to this item's key; with no entry the column
                // ends after the body.
                agentActionsByTurnEnd[item.key]?.let { action ->
                    DisableSelection {
                        // DisableSelection keeps the bar's labels out of any surrounding text
                        // selection.
                        agentReplyActionBar(darkMode, action, onCopyMessage, onShareReply)
                    }
                }
            }
    }
}
