package com.allevex.app.ui.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

object AABottomSheetDefaults {
    /** The sheet colours of the current palette. */
    @Composable
    @ReadOnlyComposable
    fun colors(): AABottomSheetColors {
        val colors = LocalAAColors.current
        return AABottomSheetColors(
            container = colors.dialogSurface,
            scrim = Color.Black.copy(alpha = if (colors.isDark) .6f else .32f),
            selectedContainer = colors.secondaryActionSurface,
        )
    }
}
