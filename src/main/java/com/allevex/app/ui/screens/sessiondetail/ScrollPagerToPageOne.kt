/*
 * Animates the pager to index one, the second page, suspending meanwhile.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.pager.PagerState

suspend fun scrollPagerToPageOne(pagerState: PagerState) {
    pagerState.animateScrollToPage(1)
}
