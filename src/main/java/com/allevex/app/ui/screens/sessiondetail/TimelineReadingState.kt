/*
 * Keeps a session timeline's reading position steady while content changes, or pins the list to
 * index 0 while following. Composables report their window bounds, and for text parts their layout
 * and text, into the state's region map through readingRegion and ReadingTextRegistration. Each
 * such change sends a signal on the conflated changes channel. settle, given the list state, then
 * either scrolls back to index 0 or scrolls by the drift between a captured anchor's saved y and
 * its current position. Expanded flags, group flags and code positions survive recreation through
 * Saver as encoded strings.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.toSize
import kotlinx.coroutines.channels.Channel

class TimelineReadingState {
    companion object {
        // Entries are saved as "following:<bool>", "e:<key>:<bool>", "g:<key>:<bool>" and "c:<key>:<first>:<second>".
        val Saver: Saver<TimelineReadingState, Any> = listSaver(
            save = { state ->
                buildList {
                    add("following:${state.following}")
                    addAll(state.expanded.map { "e:${it.key}:${it.value}" })
                    addAll(state.groupMembers.map { "g:${it.key}:${it.value}" })
                    addAll(state.codePositions.map { "c:${it.key}:${it.value.first}:${it.value.second}" })
                }
            },
            restore = { values ->
                TimelineReadingState().apply {
                    values.forEach { saved ->
                        if (saved.startsWith("following:")) {
                            following = saved.substringAfter(':').toBoolean()
                            return@forEach
                        }
                        if (saved.startsWith("c:")) {
                            // Keys may contain colons, so both numbers are cut from the end:
                            // "c:text:m1:body:3:7" gives the key "text:m1:body" and the pair 3 to
                            // 7.
                            val split = saved.lastIndexOf(':')
                            val lineSplit = saved.lastIndexOf(':', split - 1)
                            codePositions[saved.substring(2, lineSplit)] =
                                saved.substring(lineSplit + 1, split).toInt() to saved.substring(split + 1).toInt()
                            return@forEach
                        }
                        // The e and g entries are also split at the last colon, so a key such as
                        // "tools:m1" stays whole.
                        val key = saved.substring(2, saved.lastIndexOf(':'))
                        val value = saved.substringAfterLast(':').toBoolean()
                        // Any entry that is not "e:" and was not handled above lands in
                        // groupMembers.
                        if (saved.startsWith("e:")) expanded[key] = value else groupMembers[key] = value
                    }
                }
            },
        )
    }

    /**
     * Starts true, so a fresh timeline sits on the latest item until a gesture or pauseAt clears
     * it.
     */
    var following by mutableStateOf(true)
        private set
    var touching = false
    var selecting = false
    /**
     * Set only around this class's own scroll calls, so settle ignores the layout changes those
     * scrolls cause.
     */
    private var correcting = false
    var towardsLatest = false
    /**
     * Holds the whole viewport rectangle in window coordinates; while it is Rect.Zero, settle does
     * nothing.
     */
    private var viewportHeight = Rect.Zero
    private var viewportWidth = 0f
    private var anchorBeforeFollowing: Anchor? = null
    private val regions = mutableMapOf<String, Region>()
    val expanded = mutableStateMapOf<String, Boolean>()
    val groupMembers = mutableStateMapOf<String, Boolean>()
    /**
     * While any reader returns true, settle treats the text as being selected and leaves the
     * scroll alone.
     */
    val selectionReaders = mutableMapOf<String, () -> Boolean>()
    val codePositions = mutableMapOf<String, Pair<Int, Int>>()
    /**
     * Conflated, so many invalidations before one is consumed collapse into a single pending
     * signal.
     */
    val changes = Channel<Unit>(Channel.CONFLATED)
    /**
     * Maps each message id to the list index of its item and the region key of that item's owner.
     */
    private var rowOwners = mapOf<String, Pair<Int, String>>()

    fun invalidate() { changes.trySend(Unit) }

    fun items(items: List<TimelineRenderItem>, firstIndex: Int) {
        val rows = mutableMapOf<String, Pair<Int, String>>()
        // Indices run from the end, so the last item gets firstIndex: with three items and
        // firstIndex 0, the last item is index 0 and the first is index 2.
        items.asReversed().forEachIndexed { reversedIndex, item ->
            val owner = when (item) {
                is TimelineRenderItem.Single -> "message:${item.message.id}"
                is TimelineRenderItem.ToolRun -> "group:tools:${item.messages.first().id}"
                is TimelineRenderItem.Reconnect -> "group:reconnect:${item.messages.first().id}"
                is TimelineRenderItem.AgentCalls -> "group:agent-calls:${item.messages.first().id}"
            }
            item.messages.forEach { message -> rows[message.id] = firstIndex + reversedIndex to owner }
        }
        // Signals only when the mapping really changed, which avoids a settle pass on every
        // identical list.
        if (rowOwners != rows) { rowOwners = rows; invalidate() }
    }

    fun viewport(bounds: Rect) {
        // A width change of more than 1 px drops the anchor so it is captured again against the
        // reflowed text; the first call, with width 0, keeps it.
        if (viewportWidth != 0f && kotlin.math.abs(viewportWidth - (bounds.right - bounds.left)) > 1f) anchorBeforeFollowing = null
        viewportWidth = bounds.right - bounds.left
        viewportHeight = bounds
        invalidate()
    }

    fun observe(key: String, row: String, coordinates: LayoutCoordinates, layout: TextLayoutResult? = null, text: String = "") {
        // Detached coordinates have no usable window position, so they are ignored.
        if (!coordinates.isAttached) return
        val region = Region(Rect(coordinates.positionInWindow(), coordinates.size.toSize()), layout, text, row)
        // Region is a data class, so an unchanged position and layout causes no write and no
        // signal.
        if (regions[key] != region) { regions[key] = region; invalidate() }
    }

    fun remove(key: String) { regions.remove(key); invalidate() }

    fun groupExpanded(kind: String, members: List<String>): Boolean {
        // Explicit per-member group flags win, and any true one expands the group; only when none
        // exist do per-message expanded flags decide.
        val explicit = members.mapNotNull { groupMembers["$kind:$it"] }
        if (explicit.isNotEmpty()) return explicit.any { it }
        return members.any { expanded[it] == true }
    }

    fun toggleGroup(kind: String, members: List<String>, header: String) {
        // The header is anchored before the content changes, so it stays put on screen while the
        // group opens or closes.
        pauseAt(header)
        val next = !groupExpanded(kind, members)
        members.forEach { groupMembers["$kind:$it"] = next }
    }

    fun toggle(message: String, header: String, defaultExpanded: Boolean = false) {
        pauseAt(header)
        val current = expanded[message] ?: defaultExpanded
        expanded[message] = !current
        // Expanding a message also marks every group entry for it as expanded, so its group
        // reports expanded through groupExpanded.
        if (!current) groupMembers.keys.filter { it.endsWith(":$message") }.forEach { groupMembers[it] = true }
    }

    fun pauseAt(key: String? = null) {
        following = false
        // Anchors the header's current top with offset -1, meaning no text line; an unknown or
        // null key falls back to capture.
        anchorBeforeFollowing = key?.let { regions[it]?.let { region -> Anchor(key, region.row, -1, "", region.bounds.top) } } ?: capture()
        invalidate()
    }

    fun gesture(delta: Float) {
        if (delta == 0f) return
        following = false
        // A negative delta means the gesture moves toward the latest item at index 0.
        towardsLatest = delta < 0f
        anchorBeforeFollowing = null
        invalidate()
    }

    fun release() {
        following = true
        towardsLatest = false
        anchorBeforeFollowing = null
        invalidate()
    }

    suspend fun settle(list: LazyListState) {
        if (correcting || viewportHeight == Rect.Zero) return
        // While the user interacts with the list, drop the anchor so it is re-captured afterwards.
        if (touching || selecting || selectionReaders.values.any { it() } || list.isScrollInProgress) {
            if (!correcting) anchorBeforeFollowing = null
            return
        }
        // Reaching index 0 with offset 0 after moving toward the latest item resumes following.
        if (!following && towardsLatest && list.firstVisibleItemIndex == 0 && list.firstVisibleItemScrollOffset == 0) release()
        if (following) {
            if (list.firstVisibleItemIndex != 0 || list.firstVisibleItemScrollOffset != 0) {
                correcting = true
                // The finally clears the flag even if the scroll is cancelled.
                try { list.scrollToItem(0) } finally { correcting = false }
            }
            return
        }
        // Reuses the stored anchor, or captures and stores one; with no visible region there is
        // nothing to hold.
        val anchor = anchorBeforeFollowing ?: capture()?.also { anchorBeforeFollowing = it } ?: return
        val region = regions[anchor.key]
        if (region == null) {
            // The anchored region is gone: bring its row back into view or fall back to a related region.
            val owner = rowOwners[anchor.row]
            // When the row's item is off screen, scrolls to its index so its regions can report
            // again, then waits for the next signal.
            if (owner != null && list.layoutInfo.visibleItemsInfo.none { item -> item.index == owner.first }) {
                correcting = true
                try {
                    list.scrollToItem(owner.first)
                } finally {
                    correcting = false
                }
                invalidate()
                return
            }
            // Tries the row's header, then the message region, then the item's owner, in that
            // order, keeping the old y.
            val replacement = listOf("header:${anchor.row}", "message:${anchor.row}", owner?.second)
                .filterNotNull()
                .firstOrNull { regions.containsKey(it) && it != anchor.key }
            anchorBeforeFollowing = replacement?.let { Anchor(it, anchor.row, -1, "", anchor.y) } ?: capture()
            invalidate()
            return
        }
        var offset = anchor.offset
        // If the text at the saved offset no longer starts with the saved context, the context is
        // searched anew; if it is not found, the old offset stays.
        if (offset >= 0 && anchor.context.isNotEmpty() && !region.text.drop(offset).startsWith(anchor.context)) region.text.indexOf(anchor.context).takeIf { it >= 0 }?.let { offset = it }
        val local = if (offset >= 0 && region.layout != null && region.layout.lineCount > 0)
            region.layout.getLineTop(region.layout.getLineForOffset(offset.coerceIn(0, region.text.length)))
        else 0f
        // With anchor y 300, region top 250 and line top 20, delta is 30 and the list scrolls by
        // 30.
        val delta = anchor.y - (region.bounds.top + local)
        // Drift of at most 1 px is ignored, which avoids endless sub-pixel corrections.
        if (kotlin.math.abs(delta) <= 1f) return
        correcting = true
        val applied = try {
            list.scrollBy(delta)
        } finally {
            correcting = false
        }
        // When the list could not scroll the full amount, as at an edge, the anchor is captured
        // again from the new layout.
        if (kotlin.math.abs(applied - delta) > 1f) {
            anchorBeforeFollowing = capture()
        }
    }

    // Picks the visible region closest to the viewport top, preferring text regions, then non-message regions.
    private fun capture(): Anchor? {
        // Keeps regions that overlap the viewport rectangle on both axes.
        val visible = regions
            .filter { it.value.bounds.bottom > viewportHeight.top && it.value.bounds.top < viewportHeight.bottom && it.value.bounds.right > viewportHeight.left && it.value.bounds.left < viewportHeight.right }
        // A text region starting above the viewport top is clamped to it and scores 0, so a region
        // already scrolled past wins among text regions.
        val region = visible
            .filter { it.value.layout != null }
            .minByOrNull { kotlin.math.abs(it.value.bounds.top.coerceAtLeast(viewportHeight.top) - viewportHeight.top) }
            ?: visible
                .filter { !it.key.startsWith("message:") }
                .minByOrNull { kotlin.math.abs(it.value.bounds.top - viewportHeight.top) }
            ?: visible.minByOrNull { kotlin.math.abs(it.value.bounds.top - viewportHeight.top) }
            ?: return null
        val layout = region.value.layout
        val offset = if (layout != null && layout.lineCount > 0) layout.getLineStart(layout.getLineForVerticalPosition((viewportHeight.top - region.value.bounds.top).coerceAtLeast(0f))) else -1
        val local = if (layout != null && offset >= 0) layout.getLineTop(layout.getLineForOffset(offset.coerceAtMost(region.value.text.length))) else 0f
        return Anchor(
            key = region.key,
            row = region.value.row,
            offset = offset,
            context = if (offset >= 0) region.value.text.drop(offset).take(40) else "",
            y = region.value.bounds.top + local,
        )
    }

    private data class Region(val bounds: Rect, val layout: TextLayoutResult? = null, val text: String = "", val row: String)
    /**
     * An offset of -1 means the anchor follows the region's top rather than a text line.
     */
    private data class Anchor(val key: String, val row: String, val offset: Int, val context: String, val y: Float)
}

/**
 * Null outside a provider, so the modifiers and anchors below do nothing then.
 */
val LocalTimelineReading = staticCompositionLocalOf<TimelineReadingState?> { null }
val LocalReadingMessage = staticCompositionLocalOf { "" }
val LocalReadingPart = staticCompositionLocalOf { "body" }

@Composable
fun ReadingMessage(
    id: String,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(
        LocalReadingMessage provides id,
        LocalReadingPart provides "body"
    ) {
        // The whole message column is registered as "message:<id>", the key that capture ranks
        // last and that settle tries as a fallback.
        Column(Modifier.fillMaxWidth().readingRegion("message:$id")) {
            content()
        }
    }
}

fun Modifier.readingRegion(key: String): Modifier = composed {
    val state = LocalTimelineReading.current
    val owner = LocalReadingMessage.current
    DisposableEffect(state, key) {
        // Removes the region when the key or state changes or the node leaves, so stale bounds
        // never become anchors.
        onDispose { state?.remove(key) }
    }
    // The owner from LocalReadingMessage becomes the region's row, which settle looks up in the
    // row owners.
    onGloballyPositioned { state?.observe(key, owner, it) }
}

/**
 * 为当前消息的文本段注册阅读锚点，离开组合时移除。
 */
@Composable
fun ReadingTextAnchor(text: String): ReadingTextRegistration {
    val state = LocalTimelineReading.current
    val owner = LocalReadingMessage.current
    val part = LocalReadingPart.current
    // One text region per message and part, so two anchors with the same part in one message share
    // a key.
    val key = "text:$owner:$part"
    // Remembered per state and key; text is written on every recomposition, so the next observe
    // reports the current text.
    val registration = remember(state, key) { ReadingTextRegistration(state, key, owner) }
    registration.text = text
    DisposableEffect(registration) {
        onDispose { state?.remove(key) }
    }
    return registration
}

/** A text part of a message; its layout is reported to the reading state with the current text. */
class ReadingTextRegistration(private val state: TimelineReadingState?, private val key: String, private val owner: String) {
    var text: String = ""

    /**
     * Only layout callbacks that pass the TextLayoutResult reach the state; a null state makes
     * this a no-op.
     */
    fun observe(coordinates: androidx.compose.ui.layout.LayoutCoordinates, layout: androidx.compose.ui.text.TextLayoutResult) =
        state?.observe(key, owner, coordinates, layout, text)
}
