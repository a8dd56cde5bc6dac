/*
 * Suspends while animating the pager back to its first page, index zero.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.pager.PagerState

suspend fun scrollPagerToFirstPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(0)
}
