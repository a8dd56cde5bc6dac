/*
 * Forces the host window's status and navigation bars to one colour and icon appearance while this
 * composable is in composition, then puts back the earlier state when it leaves. The window comes
 * from an enclosing dialog if there is one, else from the activity. The earlier state is captured
 * during composition, before the first SideEffect overrides it.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat

@Composable
fun FullscreenBlackSystemBars() {
    FullscreenSystemBars(color = Color.Black, appearanceLight = false)
}

@Composable
fun FullscreenSystemBars(
    color: Color,
    appearanceLight: Boolean,
) {
    val view = LocalView.current
    // A dialog has its own window, so it is checked before the activity; with neither, nothing is
    // changed and no restore is registered.
    val hostWindow = (view.parent as? DialogWindowProvider)?.window
        ?: view.context.findActivity()?.window
        ?: return
    val insetsController = WindowCompat.getInsetsController(hostWindow, view)
    // Bar state captured before it is overridden, so it can be restored later.
    val original = remember(hostWindow, view) {
        SystemBarState(
            statusBarColor = hostWindow.statusBarColor,
            navigationBarColor = hostWindow.navigationBarColor,
            lightStatusBars = insetsController.isAppearanceLightStatusBars,
            lightNavigationBars = insetsController.isAppearanceLightNavigationBars,
        )
    }

    // Keyed on window and view, so restoring runs when either changes or the composable leaves;
    // colour changes alone do not trigger it.
    DisposableEffect(hostWindow, view) {
        onDispose {
            hostWindow.statusBarColor = original.statusBarColor
            hostWindow.navigationBarColor = original.navigationBarColor
            insetsController.isAppearanceLightStatusBars = original.lightStatusBars
            insetsController.isAppearanceLightNavigationBars = original.lightNavigationBars
        }
    }

    // Runs after every successful recomposition, so new color or appearanceLight values are
    // applied again each time.
    SideEffect {
        hostWindow.statusBarColor = color.toArgb()
        hostWindow.navigationBarColor = color.toArgb()
        insetsController.isAppearanceLightStatusBars = appearanceLight
        insetsController.isAppearanceLightNavigationBars = appearanceLight
    }
}

private fun Context.findActivity(): Activity? {
    var cursor: Context = this
    // Walks the baseContext chain until an Activity turns up; reaching a context that is not a
    // wrapper ends the search with null.
    while (cursor is ContextWrapper) {
        if (cursor is Activity) return cursor
        cursor = cursor.baseContext
    }
    return null
}

/** The window's bar colours and icon appearance as they were before the viewer changed them. */
private data class SystemBarState(
    val statusBarColor: Int,
    val navigationBarColor: Int,
    val lightStatusBars: Boolean,
    val lightNavigationBars: Boolean,
)
