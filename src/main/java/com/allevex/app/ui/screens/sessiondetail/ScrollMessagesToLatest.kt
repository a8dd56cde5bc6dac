/*
 * Animates the list to its latest item, releases the reading state, then snaps to index zero.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollMessagesToLatest(listState: LazyListState, reading: TimelineReadingState) {
    listState.animateToLatestFromAnywhere()
    reading.release()
    listState.scrollToItem(0)
}
