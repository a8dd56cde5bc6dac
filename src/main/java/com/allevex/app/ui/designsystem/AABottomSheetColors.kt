package com.allevex.app.ui.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colours of [AABottomSheet]; [selectedContainer] fills fields and selected rows inside it. */
@Immutable
data class AABottomSheetColors(
    val container: Color,
    val scrim: Color,
    val selectedContainer: Color,
)
