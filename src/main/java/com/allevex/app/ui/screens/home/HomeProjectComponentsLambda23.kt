/*
 * Captures drawing geometry (a Density, a Rect and four edge floats), a rounded shape, an enabled
 * flag, the action menu and three callbacks, and hands them to homeProjectComponents23 whenever it
 * is called as a scoped composable lambda.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density

/**
 * All twelve captured values stay the same across calls; only the BoxWithConstraintsScope,
 * Composer and flags differ between invocations, so new geometry needs a new instance.
 */
class HomeProjectComponentsLambda23(
    val density: Density,
    val rect: Rect,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val shape: RoundedCornerShape,
    val enabled: Boolean,
    val menu: HomeProjectActionMenu,
    val onEdit: () -> Unit,
    val onDelete: () -> Unit,
    val onDismiss: () -> Unit,
) : Function3<BoxWithConstraintsScope?, Composer?, Int?, Unit> {
    /**
     * The scope, Composer and Int flags arrive in that order and are passed last, after the captured
     * values.
     */
    override fun invoke(scope: BoxWithConstraintsScope?, composer: Composer?, changed: Int?) = com.allevex.app.ui.screens.home.homeProjectComponents23(density, rect, left, top, right, bottom, shape, enabled, menu, onEdit, onDelete, onDismiss, scope, composer, changed)
}
