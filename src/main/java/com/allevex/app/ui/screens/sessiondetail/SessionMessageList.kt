package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allevex.app.R
import com.allevex.app.feature.sessiondetail.MessageAuthor
import com.allevex.app.feature.sessiondetail.PlanPlacement
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.RuntimeNoticeAction
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.TimelineAttachment
import com.allevex.app.feature.sessiondetail.TimelineMessage
import com.allevex.app.ui.designsystem.LocalAAColors
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import kotlin.jvm.internal.Ref

/** The reply text of one finished agent turn and the ids of its items. */
data class AgentReplyAction(val text: String, val itemIds: List<String>)

/**
 * Groups messages for display: runs of tool items, of reconnect notices, and the calls of one
 * sub-agent each become one collapsible group; everything else stands alone.
 */
internal fun timelineRenderItems(messages: List<TimelineMessage>): List<TimelineRenderItem> {
    val out = mutableListOf<TimelineRenderItem>()
    for (message in messages) {
        val last = out.lastOrNull()
        when {
            message.parentItemId != null ->
                if (last is TimelineRenderItem.AgentCalls && last.parentItemId == message.parentItemId) out[out.lastIndex] = last.copy(messages = last.messages + message)
                else out += TimelineRenderItem.AgentCalls(message.parentItemId, listOf(message))
            message.kind == "reconnect" ->
                if (last is TimelineRenderItem.Reconnect) out[out.lastIndex] = last.copy(messages = last.messages + message)
                else out += TimelineRenderItem.Reconnect(listOf(message))
            message.author == MessageAuthor.Tool ->
                if (last is TimelineRenderItem.ToolRun) out[out.lastIndex] = last.copy(messages = last.messages + message)
                else out += TimelineRenderItem.ToolRun(listOf(message))
            else -> out += TimelineRenderItem.Single(message)
        }
    }
    return out
}

/** The last agent reply before each user message (and at the end, unless the agent still works) gets the reply bar. */
internal fun agentActionsByTurnEnd(items: List<TimelineRenderItem>, working: Boolean): Map<String, AgentReplyAction> {
    val out = mutableMapOf<String, AgentReplyAction>()
    var turn = mutableListOf<TimelineRenderItem>()
    fun close() {
        val reply = turn.lastOrNull { it is TimelineRenderItem.Single && it.message.author == MessageAuthor.Agent } ?: return
        out[reply.key] = AgentReplyAction(reply.messages.first().text, turn.flatMap { t -> t.messages.map { it.id } })
    }
    for (item in items) {
        if (item is TimelineRenderItem.Single && item.message.author == MessageAuthor.User) { close(); turn = mutableListOf() } else turn += item
    }
    if (!working) close()
    return out
}

@Composable
@Suppress("UNCHECKED_CAST")
internal fun timelineItemMessages(
    planPlacement: PlanPlacement,
    item: TimelineRenderItem,
    planEntry: ((Any?, Any?, Any?) -> Any?)?,
    darkTheme: Boolean,
    workspaceRoot: String?,
    onOpenWorkspaceFile: (Any?) -> Unit,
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
    MessageListItemContent(
        planPlacement, item, planEntry as (@Composable (com.allevex.app.api.PlanDocument) -> Unit)?, darkTheme, workspaceRoot.orEmpty(),
        onOpenWorkspaceFile, loadWorkspaceImage as suspend (String, Boolean) -> Result<File>,
        agentActionsByTurnEnd as Map<String, AgentReplyAction>, sessionId, controller, onPreviewAttachment, onOpenAttachment,
        onCopyMessage, interactionByTarget as Map<String, RuntimeNotice>, canRespondToNotices, respondingNoticeIds, noticeResponseErrors,
        { notice, action, response -> onRespondNotice(notice, action, response) }, onShareReply,
    )()
}

@Composable
internal fun singleMessageContent(
    item: TimelineRenderItem.Single,
    darkMode: Boolean,
    sessionId: String,
    workspaceRoot: String,
    controller: SessionDetailController,
    loadWorkspaceImage: suspend (String, Boolean) -> Result<File>,
    onPreviewAttachment: (TimelineAttachment) -> Unit,
    onOpenAttachment: (TimelineAttachment) -> Unit,
    onCopyMessage: (String) -> Unit,
    onOpenFile: (String) -> Unit,
    interactionByTarget: Map<String, RuntimeNotice>,
    canRespondToNotices: Boolean,
    respondingNoticeIds: Set<String>,
    noticeResponseErrors: Map<String, String>,
    onRespondNotice: (RuntimeNotice, RuntimeNoticeAction, Map<String, Any?>) -> Unit,
) {
    val colors = LocalAAColors.current
    val message = item.message
    val user = message.author == MessageAuthor.User
    val edit = LocalMessageEditor.current
    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (user) Alignment.End else Alignment.Start) {
        val bubble = Modifier.background(colors.raisedSurface, RoundedCornerShape(16.dp)).padding(12.dp, 8.dp)
        when {
            message.text.isBlank() -> Unit
            user && edit != null && !message.optimistic -> EditableUserMessage(message.text, edit, bubble)
            user -> MarkdownText(message.text, color = colors.ink, modifier = bubble)
            else -> MarkdownText(message.text, colors.ink)
        }
        MessageAttachments(message.attachments, sessionId, controller, onPreviewAttachment, onOpenAttachment)
        if (message.failed) Text(stringResource(R.string.session_send_failed), color = colors.errorText)
    }
}

@Composable
private fun TimelineGroup(summary: String, kind: String, messages: List<TimelineMessage>) {
    val reading = LocalTimelineReading.current
    val members = messages.map { it.id }
    val header = "header:${members.first()}"
    val expanded = reading?.groupExpanded(kind, members) ?: false
    Column(Modifier.fillMaxWidth().readingRegion("group:$kind:${members.first()}")) {
        Text(
            summary,
            color = LocalAAColors.current.muted,
            modifier = Modifier.readingRegion(header).clickable { reading?.toggleGroup(kind, members, header) }.padding(vertical = 4.dp),
        )
        if (expanded) messages.forEach { Text(it.text, color = LocalAAColors.current.inkSoft, modifier = Modifier.padding(start = 12.dp)) }
    }
}

@Composable
internal fun ToolRunGroup(messages: List<TimelineMessage>, darkMode: Boolean, workspaceRoot: String, onOpenFile: (String) -> Unit, loadWorkspaceImage: suspend (String, Boolean) -> Result<File>) =
    TimelineGroup(stringResource(R.string.session_tool_summary_items, messages.size), "tools", messages)

@Composable
internal fun ReconnectGroup(messages: List<TimelineMessage>, darkMode: Boolean) =
    TimelineGroup(stringResource(R.string.session_reconnect_summary), "reconnect", messages)

@Composable
internal fun AgentCallGroup(messages: List<TimelineMessage>, darkMode: Boolean) =
    TimelineGroup(stringResource(R.string.session_agent_call_group_summary, messages.size), "agent-calls", messages)

@Composable
internal fun agentReplyActionBar(darkMode: Boolean, action: AgentReplyAction, onCopyMessage: (String) -> Unit, onShareReply: (List<String>) -> Unit) {
    Row {
        TextButton(onClick = { onCopyMessage(action.text) }) { Text(stringResource(R.string.session_copy_reply)) }
        TextButton(onClick = { onShareReply(action.itemIds) }) { Text(stringResource(R.string.session_share)) }
    }
}

@Composable
internal fun OlderMessagesLoadingIndicator() {
    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/**
 * The timeline, newest at the bottom (index 0 of the reversed list). Reaching the top loads older
 * messages; a button returns to the latest when the list is scrolled up.
 */
@Composable
internal fun SessionMessages(
    messages: List<TimelineMessage>,
    sessionId: String,
    controller: SessionDetailController,
    working: Boolean,
    hasOlder: Boolean,
    loadingOlder: Boolean,
    onLoadOlder: () -> Unit,
    listState: LazyListState,
    reading: TimelineReadingState,
    latestRequest: Int,
    onCopyMessage: (String) -> Unit,
    onShareReply: (List<String>) -> Unit,
    modifier: Modifier = Modifier,
    onPreviewAttachment: (TimelineAttachment) -> Unit = {},
    onOpenAttachment: (TimelineAttachment) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    val items = remember(messages) { timelineRenderItems(messages) }
    val reversed = remember(items) { items.asReversed() }
    val actions = remember(items, working) { agentActionsByTurnEnd(items, working) }
    val placement = remember { PlanPlacement(emptyMap(), emptyList()) }
    val showScrollToBottom = remember { mutableStateOf(false) }
    val returnToLatestJob = remember { mutableStateOf<Job?>(null) }
    // A drag by the user stops following the latest message, so the list stays where the reader scrolled.
    val gestures = remember(reading) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (source == NestedScrollSource.UserInput) reading.gesture(available.y)
                return Offset.Zero
            }
        }
    }
    reading.items(items, firstIndex = 1)
    LaunchedEffect(reading, listState) { for (change in reading.changes) reading.settle(listState) }
    LaunchedEffect(latestRequest) { if (reading.following) invalidateReadingState(reading, false) }
    LaunchedEffect(listState, hasOlder, loadingOlder) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }.collect { last ->
            loadOlderIfNeeded(last >= listState.layoutInfo.totalItemsCount - 2, hasOlder, loadingOlder, onLoadOlder)
        }
    }
    LaunchedEffect(listState) {
        val lastTime = Ref.LongRef().apply { element = System.nanoTime() }
        val lastPosition = Ref.IntRef()
        snapshotFlow { listState.firstVisibleItemIndex to listState.isScrollInProgress }.collect {
            checkScrollToBottom(it, lastTime, lastPosition, listState, showScrollToBottom)
        }
    }
    DisposableEffect(returnToLatestJob) { ReturnToLatestDisposable(returnToLatestJob) }
    CompositionLocalProvider(LocalTimelineReading provides reading) {
        Box(modifier) {
            LazyColumn(
                state = listState,
                reverseLayout = true,
                modifier = Modifier.fillMaxSize().nestedScroll(gestures).padding(horizontal = 16.dp).onGloballyPositioned { reading.viewport(it.boundsInWindow()) },
                verticalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                item(content = `ComposableSingletons$SessionMessagesKt`.`lambda$-2121904934`)
                items(
                    count = reversed.size,
                    key = ItemKeyLambda({ (it as TimelineRenderItem).key }, reversed) as (Int) -> Any,
                    contentType = ItemContentTypeLambda({ it!!::class.simpleName }, reversed),
                ) { index ->
                    timelineItemContent(
                        index, reversed, placement, null, LocalAAColors.current.isDark, null, {}, { _, _, _ -> }, actions, sessionId, controller,
                        { onPreviewAttachment(it as TimelineAttachment) }, { onOpenAttachment(it as TimelineAttachment) }, { onCopyMessage(it as String) }, emptyMap(), false, emptySet(), emptyMap(), { _, _, _ -> },
                        @Suppress("UNCHECKED_CAST") { onShareReply(it as List<String>) },
                    )
                }
                if (hasOlder) item(content = `ComposableSingletons$SessionMessagesKt`.`lambda$1292291673`)
            }
            if (showScrollToBottom.value) {
                SmallFloatingActionButton(
                    onClick = { returnToLatestJob.value = scope.launch { scrollMessagesToLatest(listState, reading) } },
                    modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                ) { Text("↓") }
            }
        }
    }
}
