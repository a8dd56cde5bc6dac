package com.allevex.app.ui.designsystem

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

/** A short toast without action; [isError] shows it in the error style of [AAToastHost]. */
class AAToastVisuals(
    override val message: String,
    val isError: Boolean = false,
) : SnackbarVisuals {
    override val actionLabel: String? get() = null
    override val withDismissAction: Boolean get() = false
    override val duration: SnackbarDuration get() = SnackbarDuration.Short
}
