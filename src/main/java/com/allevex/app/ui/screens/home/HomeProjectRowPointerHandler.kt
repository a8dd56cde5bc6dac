package com.allevex.app.ui.screens.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.allevex.app.model.AgentProject

/** Opens the project menu on long press and runs [onClick] on tap, both with haptic feedback. */
internal class HomeProjectRowPointerHandler(
    private val haptic: HapticFeedback,
    private val onMenu: (HomeProjectActionMenu) -> Unit,
    private val project: AgentProject,
    private val expanded: Boolean,
    private val bounds: MutableState<Rect?>,
    private val onClick: () -> Unit,
) : PointerInputEventHandler {
    /**
     * A long press reports the bounds held in the state at that moment (Rect.Zero before layout), with
     * the expanded value fixed when this handler was built. A handler built before expansion
     * changes reports the old value.
     */
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
          onLongPress = {
              haptic.performHapticFeedback(HapticFeedbackType.LongPress)
              onMenu(
                HomeProjectActionMenu(
                  project = project,
                  rowBounds = bounds.value ?: Rect.Zero,
                  expanded = expanded,
                ),
              )
          },
          onTap = {
              haptic.performHapticFeedback(HapticFeedbackType.LongPress)
              onClick()
          },
        )
    }
}
