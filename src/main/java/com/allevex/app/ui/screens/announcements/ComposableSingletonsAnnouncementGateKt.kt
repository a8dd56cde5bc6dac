/*
 * Holds one row-scoped composable lambda that shows the localized announcement_acknowledge text.
 * It is created once with the object, so every caller shares the same instance.
 */
package com.allevex.app.ui.screens.announcements

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.allevex.app.R

object `ComposableSingletons$AnnouncementGateKt` {
    internal val acknowledgeButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.announcement_acknowledge))
    }
}
