package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.delay

// Hides the arrow at the top item, or on fast movement while pair.second is set;
// otherwise re-checks the scroll position after a short pause.
internal suspend fun checkScrollToBottom(
pair: Pair<Int, Boolean>,
lastTime: Ref.LongRef,
lastPosition: Ref.IntRef,
listState: LazyListState,
showScrollToBottom: MutableState<Boolean>,
) {
        val nowNanos = System.nanoTime()
        // Clamped to 1 ms so two calls within the same millisecond never divide by zero.
        val dtMs = ((nowNanos - lastTime.element) / 1_000_000).coerceAtLeast(1L)
        val distanceFromBottom =
            abs(pair.first - lastPosition.element).toLong()
        // Items moved per millisecond, truncated: 3 items over 2 ms gives 1, still below 2.
        val messagesPerSecond = distanceFromBottom / dtMs
        val scroll = messagesPerSecond < 2
        lastPosition.element = pair.first
        lastTime.element = nowNanos
        if (pair.first <= 0 || !scroll && pair.second) {
            showScrollToBottom.value = false
        } else {
            // Lets the list settle before its position is read; any offset past the first item's
            // top shows the arrow.
            delay(120)
            val first = listState.firstVisibleItemIndex
            val secondOffset = listState.firstVisibleItemScrollOffset
            showScrollToBottom.value = first > 0 || secondOffset > 0
        }
}
