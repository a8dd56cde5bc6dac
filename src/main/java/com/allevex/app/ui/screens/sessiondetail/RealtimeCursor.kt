/*
 * Suspends to read the current realtime cursor on the main dispatcher, the same dispatcher
 * applyStreamEvents writes this state on, and skips the dispatch if already there.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessiondetail.SessionDetailState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun realtimeCursor(
    stateHolder: MutableState<SessionDetailState>,
): String = withContext(Dispatchers.Main.immediate) { stateHolder.value.realtime.cursor }
