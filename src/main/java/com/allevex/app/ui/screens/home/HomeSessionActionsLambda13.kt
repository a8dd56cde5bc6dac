/*
 * Captures pixel measurements, an optional anchor rectangle, styling and menu callbacks, and runs
 * as content inside a BoxWithConstraints scope. On each invocation it forwards everything,
 * together with that scope, to homeSessionActionsLambda13. All placement and drawing happen there.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density

/**
 * The four sizes are already in pixels. density is captured too, so the called function can still
 * convert other dp values.
 */
class HomeSessionActionsLambda13(
    private val density: Density,
    private val rect: Rect?,
    private val menuWidthPx: Float,
    private val menuHeightPx: Float,
    private val menuGapPx: Float,
    private val screenPaddingPx: Float,
    private val rowClipShape: RoundedCornerShape,
    private val rowBackground: Long,
    private val menu: HomeSessionActionMenu,
    private val onRename: () -> Unit,
    private val onTogglePinned: () -> Unit,
    private val onToggleArchived: () -> Unit,
    private val isDarkTheme: Boolean,
) : Function3<androidx.compose.foundation.layout.BoxWithConstraintsScope, androidx.compose.runtime.Composer, Int, kotlin.Unit> {
    /**
     * rect is passed through as is, even when null, so any handling of a missing anchor belongs to
     * homeSessionActionsLambda13.
     */
    override fun invoke(
        scope: androidx.compose.foundation.layout.BoxWithConstraintsScope,
        composer: androidx.compose.runtime.Composer,
        changed: Int
    ): Unit = com.allevex.app.ui.screens.home.homeSessionActionsLambda13(density, rect, menuWidthPx, menuHeightPx, 
        menuGapPx, screenPaddingPx, rowClipShape, rowBackground, menu, 
        onRename, onTogglePinned, onToggleArchived, isDarkTheme, scope, composer, 
        changed)
}
