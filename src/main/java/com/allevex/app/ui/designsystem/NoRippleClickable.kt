package com.allevex.app.ui.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/** A click target that shows no ripple or other press indication. */
fun Modifier.noRippleClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, enabled = enabled, onClick = onClick)
