/*
 * Animates the pager to page index zero, suspending until scrolling finishes.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.pager.PagerState

suspend fun scrollPagerToFirstPageInit(pagerState: PagerState) {
    pagerState.animateScrollToPage(0)
}
