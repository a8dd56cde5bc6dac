/*
 * Draws a session's timeline in Compose. Flat TimelineMessage lists are folded into render items
 * (tool runs, reconnect notices, sub-agent calls and single messages), and the last agent reply of
 * each turn gets a copy and share bar. SessionMessages computes the items, the reply actions and
 * the plan placement with remember, then hands them to the list wrappers. Those wrappers share one
 * TimelineReadingState for following, drag gestures and group expansion. The list is a reversed
 * LazyColumn whose index 0 is the newest row: scrolling near the oldest rows asks for older
 * messages, and scrolling away from the newest shows a button that scrolls back.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.allevex.app.R
import com.allevex.app.feature.files.MAX_WORKSPACE_IMAGES_PER_MESSAGE
import com.allevex.app.feature.files.isImageFilePath
import com.allevex.app.feature.sessiondetail.MessageAuthor
import com.allevex.app.api.PlanDocument
import com.allevex.app.api.RemotePlanningState
import com.allevex.app.feature.sessiondetail.PlanPlacement
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.RuntimeNoticeAction
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.TimelineAttachment
import com.allevex.app.feature.sessiondetail.TimelineMessage
import com.allevex.app.feature.sessiondetail.isPlanEcho
import com.allevex.app.feature.sessiondetail.latestPlanRevisions
import com.allevex.app.feature.sessiondetail.placePlanDocuments
import com.allevex.app.ui.designsystem.LocalAAColors
import kotlinx.coroutines.CoroutineScope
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
    /**
     * Each step looks only at the last output item, so only adjacent messages merge. For example,
     * tool, agent, tool gives two separate tool runs around the agent message.
     */
    val out = mutableListOf<TimelineRenderItem>()
    for (message in messages) {
        val last = out.lastOrNull()
        when {
            // A parent item id wins over kind and author, so a tool message with a parent joins
            // that parent's AgentCalls group. Example: [tool A, tool B, agent C, reconnect D,
            // reconnect E, F and G with parent p] becomes ToolRun[A,B], Single C, Reconnect[D,E],
            // AgentCalls(p,[F,G]). A call with parent q right after that would open a new group.
            message.parentItemId != null ->
                if (last is TimelineRenderItem.AgentCalls && last.parentItemId == message.parentItemId) out[out.lastIndex] = last.copy(messages = last.messages + message)
                else out += TimelineRenderItem.AgentCalls(message.parentItemId, listOf(message))
            // Reconnect notices merge with a Reconnect group directly before them, whatever their
            // author.
            message.kind == "reconnect" ->
                if (last is TimelineRenderItem.Reconnect) out[out.lastIndex] = last.copy(messages = last.messages + message)
                else out += TimelineRenderItem.Reconnect(listOf(message))
            message.author == MessageAuthor.Tool ->
                if (last is TimelineRenderItem.ToolRun) out[out.lastIndex] = last.copy(messages = last.messages + message)
                else out += TimelineRenderItem.ToolRun(listOf(message))
            else -> out += TimelineRenderItem.Single(message)
        }
    }
    /**
     * Every group is created holding its first message, so no item ever has an empty message list.
     * TimelineGroup relies on that when it reads the first id.
     */
    return out
}

/** The last agent reply before each user message (and at the end, unless the agent still works) gets the reply bar. */
internal fun agentActionsByTurnEnd(items: List<TimelineRenderItem>, working: Boolean): Map<String, AgentReplyAction> {
    // Maps the key of each turn's closing agent reply to the reply's text and the ids of every
    // message in that turn.
    val out = mutableMapOf<String, AgentReplyAction>()
    // Collects the items since the last user message; user messages themselves never enter a turn.
    var turn = mutableListOf<TimelineRenderItem>()
    fun close() {
        // Only Single items by the agent count as a reply, so a turn that ends in a tool run still
        // credits the agent message before it. A turn with no agent Single gets no entry.
        val reply = turn.lastOrNull { it is TimelineRenderItem.Single && it.message.author == MessageAuthor.Agent } ?: return
        // The share ids cover every message in the turn, tool and sub-agent items included, in
        // timeline order.
        out[reply.key] = AgentReplyAction(reply.messages.first().text, turn.flatMap { t -> t.messages.map { it.id } })
    }
    for (item in items) {
        // Example: [User1, agent a1, ToolRun t, agent a2, User2, agent a3] closes an empty turn at
        // User1. At User2 it maps a2's key to a2's text, with the ids of a1, t and a2.
        if (item is TimelineRenderItem.Single && item.message.author == MessageAuthor.User) { close(); turn = mutableListOf() } else turn += item
    }
    // The trailing turn is closed only when the agent is idle, so in the example a3 gets its bar
    // once working turns false.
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
    // Casts the untyped callbacks and maps to the types MessageListItemContent takes and turns a
    // null workspace root into an empty string. It then invokes the composable that call returns,
    // in place.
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
    // When a message editor is provided through LocalMessageEditor, sent user messages can be
    // edited.
    val edit = LocalMessageEditor.current
    // User messages line up on the right, all others on the left.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (user) Alignment.End else Alignment.Start) {
        val bubble = Modifier.background(colors.raisedSurface, RoundedCornerShape(16.dp)).padding(12.dp, 8.dp)
        when {
            // A blank text draws no bubble, but the images, attachments and failure note below
            // still show.
            message.text.isBlank() -> Unit
            // Optimistic messages stay read-only even when an editor exists.
            user && edit != null && !message.optimistic -> EditableUserMessage(message.text, edit, bubble)
            // A user message without an editor goes through SessionDetailLambda49 with the 16 dp
            // shape and the raised surface colour. Other authors go through
            // SessionMessagesLambda53 with a MarkdownText body.
            user -> SessionDetailLambda49(RoundedCornerShape(16.dp), colors, false, AnnotatedString(message.text), emptyMap(), colors.raisedSurface.value.toLong(), true, {}, null)(currentComposer, 0)
            else -> SessionMessagesLambda53(
                message, false, null, null, controller, { MarkdownText(message.text, colors.ink) }, onCopyMessage, null, null, null, null, false,
                emptySet(), emptyMap(), null, 0, 0, 0,
            ).invoke(currentComposer, 0)
        }
        // Only agent messages show linked workspace images. Links are filtered to image paths and
        // deduplicated before the cap, so MAX_WORKSPACE_IMAGES_PER_MESSAGE counts distinct images.
        // key(it) ties each WorkspaceImage's remembered state to its path, so reordered links
        // don't swap loaded images.
        if (message.author == MessageAuthor.Agent) markdownFileLinks(message.text).filter(::isImageFilePath).distinct().take(MAX_WORKSPACE_IMAGES_PER_MESSAGE)
            .forEach { key(it) { WorkspaceImage(it, loadWorkspaceImage) } }
        // Attachments show for every author, even when the text is blank.
        MessageAttachments(message.attachments, sessionId, controller, onPreviewAttachment, onOpenAttachment)
        // A failed send adds an error line under the message and its attachments.
        if (message.failed) Text(stringResource(R.string.session_send_failed), color = colors.errorText)
    }
}

/** An image in the session's workspace that a reply links to: the cached copy, else a button that downloads it. */
@Composable
private fun WorkspaceImage(path: String, load: suspend (String, Boolean) -> Result<File>) {
    // The tap handler runs outside composition, so it needs a scope that survives recompositions.
    val scope = rememberCoroutineScope()
    var image by remember { mutableStateOf<File?>(null) }
    var failed by remember { mutableStateOf(false) }
    // Runs once per path, with true as the second argument. A failed result, or a file that no
    // longer exists, leaves image null, which shows the load button.
    LaunchedEffect(path) { image = load(path, true).getOrNull()?.takeIf { it.exists() } }
    when {
        // The fixed 1.6 ratio means a 320 dp wide image takes 200 dp of height, whatever its own
        // shape.
        image != null -> AsyncImage(model = image, contentDescription = path, modifier = Modifier.fillMaxWidth().aspectRatio(1.6f))
        failed -> Text(stringResource(R.string.session_markdown_image_failed), color = LocalAAColors.current.errorText)
        else -> TextButton(onClick = { scope.launch { load(path, false).onSuccess { image = it }.onFailure { failed = true } } }) {
            Text(stringResource(R.string.session_workspace_image_tap_to_load))
        }
    }
}

@Composable
private fun TimelineGroup(summary: String, kind: String, messages: List<TimelineMessage>) {
    // Expansion lives in the reading state that messageListContent provides. Without one, groups
    // stay collapsed and the header tap does nothing.
    val reading = LocalTimelineReading.current
    val members = messages.map { it.id }
    // A group is identified by its first message id, which is why groups must never be empty. The
    // header and group region names both derive from it, e.g. header:m1 and group:tools:m1.
    val header = "header:${members.first()}"
    // The whole id list goes with the kind, so a group that gains a message may count as a
    // different group for expansion.
    val expanded = reading?.groupExpanded(kind, members) ?: false
    Column(Modifier.fillMaxWidth().readingRegion("group:$kind:${members.first()}")) {
        Text(
            summary,
            color = LocalAAColors.current.muted,
            modifier = Modifier.readingRegion(header).clickable { reading?.toggleGroup(kind, members, header) }.padding(vertical = 4.dp),
        )
        // Expanded members show as plain text, indented 12 dp, without their own message frames.
        if (expanded) messages.forEach { Text(it.text, color = LocalAAColors.current.inkSoft, modifier = Modifier.padding(start = 12.dp)) }
    }
}

/**
 * Shows the run as a collapsible group of kind "tools", labelled with its size.
 */
@Composable
internal fun ToolRunGroup(messages: List<TimelineMessage>, darkMode: Boolean, workspaceRoot: String, onOpenFile: (String) -> Unit, loadWorkspaceImage: suspend (String, Boolean) -> Result<File>) =
    TimelineGroup(stringResource(R.string.session_tool_summary_items, messages.size), "tools", messages)

/**
 * Reconnect groups get a fixed summary with no count.
 */
@Composable
internal fun ReconnectGroup(messages: List<TimelineMessage>, darkMode: Boolean) =
    TimelineGroup(stringResource(R.string.session_reconnect_summary), "reconnect", messages)

/**
 * Sub-agent calls form a group of kind "agent-calls", labelled with how many calls it holds.
 */
@Composable
internal fun AgentCallGroup(messages: List<TimelineMessage>, darkMode: Boolean) =
    TimelineGroup(stringResource(R.string.session_agent_call_group_summary, messages.size), "agent-calls", messages)

@Composable
internal fun agentReplyActionBar(darkMode: Boolean, action: AgentReplyAction, onCopyMessage: (String) -> Unit, onShareReply: (List<String>) -> Unit) {
    Row {
        // Copy hands over the reply text only.
        TextButton(onClick = { onCopyMessage(action.text) }) { Text(stringResource(R.string.session_copy_reply)) }
        // Share hands over the ids of the whole turn, not just the reply.
        TextButton(onClick = { onShareReply(action.itemIds) }) { Text(stringResource(R.string.session_share)) }
    }
}

@Composable
internal fun OlderMessagesLoadingIndicator() {
    // A centred spinner row, shown while older messages load.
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
    planning: RemotePlanningState? = null,
    loadWorkspaceImage: suspend (String, Boolean) -> Result<File>,
) {
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val documents = planning?.documents.orEmpty()
    // Plan echoes are dropped before grouping, so an echo between two tool items can't split their
    // run. The items are recomputed only when messages or planning change.
    val items = remember(messages, planning) { timelineRenderItems(messages.filterNot { isPlanEcho(planning, documents, it) }) }
    // asReversed gives a view without copying, so index 0 is the newest item.
    val reversed = remember(items) { items.asReversed() }
    // Recomputed when working flips, so the last turn's bar appears once the agent stops.
    val actions = remember(items, working) { agentActionsByTurnEnd(items, working) }
    // Places plan documents against each item's key and messages; the result decides which plans
    // sit after the newest entry.
    val placement = remember(items, planning) {
        // Keeps only each plan's latest revision: a document stays when its revision equals the
        // value latestPlanRevisions gives for its plan id.
        val latest = latestPlanRevisions(documents)
        placePlanDocuments(documents.filter { it.revision == latest[it.planId] }, items.map { it.key to it.messages })
    }
    // Starts hidden. It is passed down as the untyped state that messageListContent shows the
    // return button from.
    val showScrollToBottom = remember { mutableStateOf(false) }
    // Starts as null and is passed down as visibleState.
    val visible = remember { mutableStateOf<List<TimelineEntry>?>(null) }
    // Rebuilt only when the reading state object changes, so the nested-scroll connection stays
    // stable across recompositions.
    val scrollInput = remember(reading) { MessageListScrollInput(reading) }
    // Each new latestRequest value refreshes the reading state, but only while it follows the
    // latest message. A reader who scrolled away keeps their place.
    LaunchedEffect(latestRequest) { if (reading.following) invalidateReadingState(reading, false) }
    // Each row is drawn through timelineItemContent, with the entry in a one-element list, the
    // plan placement, PlanEntryContent for plans and the theme's dark flag. The typed handlers are
    // adapted by casting their untyped argument. Notice responses are passed as empty maps, false
    // and a no-op.
    val renderItem: @Composable (TimelineEntry) -> Unit = { entry ->
        timelineItemContent(
            0, listOf(entry), placement, PlanEntryContent, LocalAAColors.current.isDark, null, {},
            @Suppress("UNCHECKED_CAST") (loadWorkspaceImage as (Any?, Any?, Any?) -> Unit), actions, sessionId, controller,
            { onPreviewAttachment(it as TimelineAttachment) }, { onOpenAttachment(it as TimelineAttachment) }, { onCopyMessage(it as String) }, emptyMap(), false, emptySet(), emptyMap(), { _, _, _ -> },
            @Suppress("UNCHECKED_CAST") { onShareReply(it as List<String>) },
        )
    }
    // 16 dp in pixels, e.g. 32 px at density 2. It is passed both as the side inset and as the
    // bottom offset of the return button.
    val edge = with(density) { 16.dp.toPx() }
    Box(modifier) {
        // Passes zero for the drag threshold and top offset and an empty plan id. It also passes
        // the reversed items, the older-messages flags and callback, and the visible-rows state.
        SessionMessagesLambda28(
            showScrollToBottom, scope, listState, reading, 0f, scrollInput, edge, edge, sessionId, 0f, {}, placement, renderItem, "", reversed,
            emptySet(), working, emptyMap(), { _, _, _ -> }, emptyList(), hasOlder, "", controller, null, null, onCopyMessage, null, null,
            emptyMap(), emptyMap(), { onLoadOlder() }, loadingOlder, visible,
        ).invoke(currentComposer, 0)
    }
}

/** A plan document in the timeline: its title and markdown. */
@Composable
internal fun PlanEntry(plan: PlanDocument) {
    val colors = LocalAAColors.current
    // A rounded card on the raised surface, padded 12 dp.
    Column(Modifier.fillMaxWidth().background(colors.raisedSurface, RoundedCornerShape(12.dp)).padding(12.dp)) {
        // The plan's title comes first, then its markdown in the softer ink.
        SessionMessagesLambda5(plan.title, true, false, colors.ink.value.toLong(), Modifier, TextUnit.Unspecified, null, null, 0, 0, 0, 0)(currentComposer, 0)
        MarkdownText(plan.markdown, colors.inkSoft)
    }
}

/** [PlanEntry] as the message list calls a plan entry: (plan, composer, changed). */
private val PlanEntryContent: (Any?, Any?, Any?) -> Any? = { plan, composer, changed ->
    val content: @Composable () -> Unit = { PlanEntry(plan as PlanDocument) }
    @Suppress("UNCHECKED_CAST") (content as (Composer?, Int) -> Unit)(composer as Composer?, changed as Int)
}

/** A row of the message list: one of [timelineRenderItems]' groups. */
typealias TimelineEntry = TimelineRenderItem

/** The reader's scroll input on the message list: a drag stops following the latest message, so the list stays where it was scrolled. */
class MessageListScrollInput(private val reading: TimelineReadingState) : NestedScrollConnection {
    /**
     * Runs before the list consumes a scroll delta.
     */
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // Only direct user input is reported, with its vertical delta; other sources, such as
        // flings, are not reported.
        if (source == NestedScrollSource.UserInput) reading.gesture(available.y)
        // Consumes nothing, so the list still receives the whole delta.
        return Offset.Zero
    }
}

/** The review state of a plan shown inline in the timeline, by plan id. */
class PlanInlineState

/** An action on an inline plan. */
class PlanInlineAction

/** A response still on its way, shown below the newest message. */
class PendingResponseDisplay

/** A part of a timeline message. */
sealed interface TimelinePart {
    /** A part that failed; a retry hands it back. */
    class Error : TimelinePart
}

/** The download state of a timeline attachment, by attachment id. */
class AttachmentUiState

/** The text fields of a message part being edited, by part id. */
class TimelinePartDraftTextControllers

/** An action offered on a timeline asset. */
class TimelineAssetAction

/** The message list with its effects: reading position, loading older messages at the top, and the return-to-latest button. */
internal fun messageListContent(
    state: MutableState<*>, scope: CoroutineScope, listState: LazyListState, readingState: TimelineReadingState, dragThreshold: Float,
    scrollInput: MessageListScrollInput, edgePx: Float, bottomPx: Float, sessionId: String, topPx: Float, onSelect: @Composable () -> Unit,
    placement: PlanPlacement, renderItem: @Composable (TimelineEntry) -> Unit, planId: String, items: List<TimelineEntry>, expanded: Set<String>,
    isStreaming: Boolean, planStates: Map<String, PlanInlineState>, onAction: (String, PlanInlineAction, String?) -> Unit,
    pending: List<PendingResponseDisplay>, hasMore: Boolean, title: String, controller: SessionDetailController,
    onRetry: ((String, TimelineMessage, TimelinePart.Error?) -> Unit)?, onOpenPlan: ((String) -> Unit)?, onCopy: ((String) -> Unit)?,
    onEdit: ((String) -> Unit)?, onDelete: ((String) -> Unit)?, attachments: Map<String, AttachmentUiState>,
    drafts: Map<String, TimelinePartDraftTextControllers>, onLoadOlder: ((String) -> Unit)?, loadingOlder: Boolean,
    visibleState: MutableState<List<TimelineEntry>?>, composer: Composer?, changed: Int,
) {
    // The state holder arrives untyped and is used as the Boolean that shows the return button.
    @Suppress("UNCHECKED_CAST") val showScrollToBottom = state as MutableState<Boolean>
    // Gives readingState the entries newest first, with the index of the first entry row. Row 0 is
    // the bottom row, and a plans row follows when placement.end has plans, so without a header
    // entries start at 1 or 2. The first effect settles the reading position for each change
    // readingState emits.
    val content: @Composable () -> Unit = {
        val returnToLatestJob = remember { mutableStateOf<Job?>(null) }
        val first = if (placement.end.isEmpty()) 1 else 2
        readingState.items(items.asReversed(), firstIndex = first)
        LaunchedEffect(readingState, listState) { for (change in readingState.changes) readingState.settle(listState) }
        LaunchedEffect(listState, hasMore, loadingOlder) {
            // Reverse layout puts older rows at higher indexes, so a last visible index within two
            // of the end means the reader is near the oldest row. With 30 rows, index 28 or 29
            // qualifies. The effect restarts when hasMore or loadingOlder change, so the check
            // reruns with the current flags.
            snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }.collect { last ->
                loadOlderIfNeeded(last >= listState.layoutInfo.totalItemsCount - 2, hasMore, loadingOlder) { onLoadOlder?.invoke(sessionId) }
            }
        }
        LaunchedEffect(listState) {
            // These refs last as long as this collection, so checkScrollToBottom can compare each
            // emission with earlier state. Time starts at now and position at 0.
            val lastTime = Ref.LongRef().apply { element = System.nanoTime() }
            val lastPosition = Ref.IntRef()
            // Emits whenever the first visible index or the scroll-in-progress flag changes.
            snapshotFlow { listState.firstVisibleItemIndex to listState.isScrollInProgress }.collect {
                checkScrollToBottom(it, lastTime, lastPosition, listState, showScrollToBottom)
            }
        }
        DisposableEffect(returnToLatestJob) { ReturnToLatestDisposable(returnToLatestJob) }
        CompositionLocalProvider(LocalTimelineReading provides readingState) {
            // Fills the space so the return button can align to the bottom end over the list.
            Box(Modifier.fillMaxSize()) {
                SessionMessagesLambda64(
                    scrollInput, readingState, dragThreshold, edgePx, sessionId, state, listState, topPx, onSelect, placement, renderItem, planId, items,
                    expanded, isStreaming, planStates, onAction, pending, hasMore, title, controller, onRetry, onOpenPlan, onCopy, onEdit, onDelete,
                    attachments, drafts, onLoadOlder, loadingOlder,
                ).invoke(currentComposer, 0)
                // The button exists only while the flag set through checkScrollToBottom is true.
                if (showScrollToBottom.value) {
                    // The click stores the launched scroll's job in returnToLatestJob, the same
                    // holder given to ReturnToLatestDisposable. The pixel insets are converted
                    // back to dp, so 32 px at density 2 gives 16 dp.
                    SmallFloatingActionButton(
                        onClick = { returnToLatestJob.value = scope.launch { scrollMessagesToLatest(listState, readingState) } },
                        modifier = Modifier.align(Alignment.BottomEnd).padding(end = with(LocalDensity.current) { edgePx.toDp() }, bottom = with(LocalDensity.current) { bottomPx.toDp() }),
                    ) { Text("↓") }
                }
            }
        }
    }
    // Runs the body with the given composer and a changed value of 0.
    @Suppress("UNCHECKED_CAST") (content as (Composer?, Int) -> Unit)(composer, 0)
}

/** The scrolling list itself, newest at the bottom (index 0 of the reversed layout). */
internal fun messageListScrollContent(
    scrollInput: MessageListScrollInput, readingState: TimelineReadingState, dragThreshold: Float, edgePx: Float, sessionId: String,
    state: MutableState<*>, listState: LazyListState, topPx: Float, onSelect: @Composable () -> Unit, placement: PlanPlacement,
    renderItem: @Composable (TimelineEntry) -> Unit, planId: String, items: List<TimelineEntry>, expanded: Set<String>, isStreaming: Boolean,
    planStates: Map<String, PlanInlineState>, onAction: (String, PlanInlineAction, String?) -> Unit, pending: List<PendingResponseDisplay>,
    hasMore: Boolean, title: String, controller: SessionDetailController, onRetry: ((String, TimelineMessage, TimelinePart.Error?) -> Unit)?,
    onOpenPlan: ((String) -> Unit)?, onCopy: ((String) -> Unit)?, onEdit: ((String) -> Unit)?, onDelete: ((String) -> Unit)?,
    attachments: Map<String, AttachmentUiState>, drafts: Map<String, TimelinePartDraftTextControllers>, onLoadOlder: ((String) -> Unit)?,
    loadingOlder: Boolean, composer: Composer?, changed: Int,
) {
    // A reversed LazyColumn: index 0 sits at the bottom, and each layout reports the list's window
    // bounds to readingState as its viewport. Drags pass through scrollInput before the list
    // scrolls. Rows are 7 dp apart.
    val content: @Composable () -> Unit = {
        LazyColumn(
            state = listState,
            reverseLayout = true,
            modifier = Modifier.fillMaxSize().nestedScroll(scrollInput).padding(horizontal = with(LocalDensity.current) { edgePx.toDp() })
                .onGloballyPositioned { readingState.viewport(it.boundsInWindow()) },
            verticalArrangement = Arrangement.spacedBy(7.dp),
            content = SessionMessagesLambda90(
                null, placement, planId, items, pending, isStreaming, 7.dp, renderItem, expanded, false, planStates, onAction, hasMore, title,
                onLoadOlder, onRetry, attachments, sessionId, controller, onOpenPlan, onCopy, onEdit, drafts, onDelete,
            ) as LazyListScope.() -> Unit,
        )
    }
    // Runs the body with the given composer and a changed value of 0.
    @Suppress("UNCHECKED_CAST") (content as (Composer?, Int) -> Unit)(composer, 0)
}

/** The list's rows: the bottom spacer, the header if any, the plans after the last entry, each entry, and the older-messages indicator while more exist. */
internal fun messageListItems(
    header: (@Composable () -> Unit)?, placement: PlanPlacement, planId: String, items: List<TimelineEntry>, pending: List<PendingResponseDisplay>,
    isStreaming: Boolean, contentSpacing: Dp, renderItem: @Composable (TimelineEntry) -> Unit, expanded: Set<String>, showEmpty: Boolean,
    planStates: Map<String, PlanInlineState>, onAction: (String, PlanInlineAction, String?) -> Unit, hasMore: Boolean, title: String,
    onLoadOlder: ((String) -> Unit)?, onRetry: ((String, TimelineMessage, TimelinePart.Error?) -> Unit)?, attachments: Map<String, AttachmentUiState>,
    sessionId: String, controller: SessionDetailController, onOpenPlan: ((String) -> Unit)?, onCopy: ((String) -> Unit)?,
    onEdit: ((String) -> Unit)?, drafts: Map<String, TimelinePartDraftTextControllers>, onDelete: ((String) -> Unit)?, lazyListScope: LazyListScope,
) = with(lazyListScope) {
    // Row 0 is a fixed row at the very bottom; it has no key.
    item(content = `ComposableSingletons$SessionMessagesKt`.`lambda$-2121904934`)
    // An optional header comes next, also without a key.
    header?.let { item { it() } }
    // All plans placed after the newest entry share one row keyed "plans", spaced 12 dp apart.
    if (placement.end.isNotEmpty()) item(key = "plans") { Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { placement.end.forEach { PlanEntry(it) } } }
    // Entries are keyed by their key, which must be unique within the list because Compose rejects
    // duplicate keys. Stable keys keep each row's state when older messages are added at the far
    // end.
    @Suppress("UNCHECKED_CAST")
    items(
        count = items.size,
        key = ItemKeyLambda({ (it as TimelineEntry).key }, items) as (Int) -> Any,
        contentType = ItemContentTypeLambda(ItemsNullKeyLambda, items),
    ) { index -> renderItem(items[index]) }
    // While more history exists, the last row, at the top of the screen, is another fixed row.
    if (hasMore) item(content = `ComposableSingletons$SessionMessagesKt`.`lambda$1292291673`)
}

/** A message's frame: its label, content, its notice's title and the actions; a tap toggles [key] when [onToggle] is given. */
internal fun SessionMessageChrome(
    message: TimelineMessage, expanded: Boolean, highlighted: Boolean, key: String, onToggle: ((String) -> Unit)?,
    content: @Composable ColumnScope.() -> Unit, notice: RuntimeNotice?, isError: Boolean, isPending: Boolean, label: String?,
    actions: (@Composable ColumnScope.() -> Unit)?, dirty: Int, dirty1: Int, dirty2: Int, composer: Composer?, changed: Int,
) {
    // The frame is highlighted with the raised surface and becomes tappable only when onToggle is
    // given.
    val chrome: @Composable () -> Unit = {
        val colors = LocalAAColors.current
        Column(
            Modifier.fillMaxWidth().background(if (highlighted) colors.raisedSurface else Color.Transparent, RoundedCornerShape(12.dp))
                .then(if (onToggle != null) Modifier.clickable { onToggle(key) } else Modifier).alpha(if (isPending) 0.6f else 1f),
        ) {
            // The label turns the error colour for failed messages and is muted otherwise.
            label?.let { Text(it, color = if (isError) colors.errorText else colors.muted) }
            content()
            // A notice's title, when present, follows the content in the softer ink.
            notice?.title?.let { Text(it, color = colors.inkSoft) }
            // Actions run in the column's scope, below everything else.
            actions?.invoke(this)
        }
    }
    // Runs the frame with the given composer and a changed value of 0.
    @Suppress("UNCHECKED_CAST") (chrome as (Composer?, Int) -> Unit)(composer, 0)
}

/** A message in its frame whose long press copies its text (not while it streams); [copiedLabel] holds the ids just copied. */
internal fun CopyableMessage(
    message: TimelineMessage, isStreaming: Boolean, title: String?, subtitle: String?, controller: SessionDetailController?,
    content: (@Composable ColumnScope.() -> Unit)?, onCopy: ((String) -> Unit)?, onEdit: ((String) -> Unit)?, onDelete: ((String) -> Unit)?,
    onOpen: ((String) -> Unit)?, notice: RuntimeNotice?, isExpanded: Boolean, copiedLabel: Set<String>, customMenuItems: Map<String, String>,
    actions: (@Composable ColumnScope.() -> Unit)?, dirty: Int, dirty1: Int, dirty2: Int, composer: Composer?, changed: Int,
) {
    // A plain tap does nothing. A long press hands the full text to onCopy, unless the message is
    // still streaming.
    val body: @Composable () -> Unit = {
        val copied = message.id in copiedLabel
        Box(Modifier.combinedClickable(onClick = {}, onLongClick = { if (!isStreaming) onCopy?.invoke(message.text) })) {
            // While the message's id is in copiedLabel, the copied flag is passed on and the label
            // becomes the copied text. Without custom content, the text is drawn as markdown.
            SessionMessagesLambda37(
                message, isExpanded, copied, message.id, null, content ?: { MarkdownText(message.text, LocalAAColors.current.ink) }, notice,
                message.failed, isStreaming, if (copied) stringResource(R.string.common_copied) else title, actions, dirty, dirty1, dirty2,
            ).invoke(currentComposer, 0)
        }
    }
    // Runs the body with the given composer and a changed value of 0.
    @Suppress("UNCHECKED_CAST") (body as (Composer?, Int) -> Unit)(composer, 0)
}

/** A compact message column when [visible]: the session (or header) title, [content], then each row; a tap on a row hands it to [onTap]. */
internal fun sessionMessagesContent(
    content: @Composable () -> Unit, rows: List<TimelineEntry>, rowContent: @Composable (TimelineEntry) -> Unit, onTap: (TimelineEntry) -> Unit,
    messages: List<TimelineMessage>, showHeader: Boolean, headerTitle: String, sessionTitle: String?, controller: SessionDetailController,
    onDismiss: (String, String, String?) -> Unit, maxLines: Int, minLines: Int, label: String, enabled: Boolean, actions: List<TimelineAssetAction>?,
    selected: Boolean, keys: Set<String>, lookup: Map<Int, String?>, spacing: Dp, compact: Boolean, visible: Boolean, onClick: () -> Unit,
    onChange: (String) -> Unit, onSubmit: (String) -> Unit, onFocus: (Boolean) -> Unit, onBlur: (String) -> Unit, onLongPress: ((String) -> Unit)?,
    onSwipe: ((String, String, String?) -> Unit)?, changed: Int, changed1: Int, changed2: Int, default: Int, composer: Composer?, composerChanged: Int,
) {
    // When visible is false, nothing is drawn at all.
    val body: @Composable () -> Unit = {
        if (visible) Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
            // The session title wins over the header title; a null session title falls back to
            // headerTitle.
            if (showHeader) Text(sessionTitle ?: headerTitle, color = LocalAAColors.current.ink, maxLines = maxLines)
            content()
            // Each row is wrapped in its own clickable box; when enabled is false, taps are
            // ignored.
            rows.forEach { row -> Box(Modifier.clickable(enabled) { onTap(row) }) { rowContent(row) } }
        }
    }
    // Runs the body with the given composer and composerChanged.
    @Suppress("UNCHECKED_CAST") (body as (Composer?, Int) -> Unit)(composer, composerChanged)
}
