package com.allevex.app.ui.screens.home

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density

/**
 * Captures layout inputs for menu content placed inside a BoxWithConstraints. The rect may be
 * null, while the four edges always arrive as separate floats.
 */
class HomeSessionActionsLambda13(
    private val density: Density,
    private val rect: Rect?,
    private val left: Float,
    private val top: Float,
    private val right: Float,
    private val bottom: Float,
    private val shape: RoundedCornerShape,
    private val containerColor: Long,
    private val menu: HomeSessionActionMenu,
    private val onRename: () -> Unit,
    private val onArchive: () -> Unit,
    private val onDelete: () -> Unit,
    private val enabled: Boolean,
) : Function3<androidx.compose.foundation.layout.BoxWithConstraintsScope, androidx.compose.runtime.Composer, Int, kotlin.Unit> {
    /**
     * The scope receiver, Composer and flags follow the captured values; reordering either side
     * breaks the call.
     */
    override fun invoke(
        scope: androidx.compose.foundation.layout.BoxWithConstraintsScope,
        composer: androidx.compose.runtime.Composer,
        changed: Int
    ): Unit = com.allevex.app.ui.screens.home.homeSessionActionsLambda13(density, rect, left, top, 
        right, bottom, shape, containerColor, menu, 
        onRename, onArchive, onDelete, enabled, scope, composer, 
        changed)
}
