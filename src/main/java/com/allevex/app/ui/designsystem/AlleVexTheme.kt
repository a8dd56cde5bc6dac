package com.allevex.app.ui.designsystem

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The app's colour tokens; [isDark] tells which palette they come from. */
@Immutable
data class AlleVexColors(
    val isDark: Boolean,
    val canvas: Color,
    val ink: Color,
    val inkSoft: Color,
    val muted: Color,
    val faint: Color,
    val subtle: Color,
    val border: Color,
    val raisedSurface: Color,
    val dialogSurface: Color,
    val secondaryActionSurface: Color,
    val primaryAction: Color,
    val onPrimaryAction: Color,
    val errorText: Color,
    val errorIcon: Color,
    val appShadow: Color,
    val runtimeRunning: Color,
    val runtimeTransitioning: Color,
    val runtimeActive: Color,
    val runtimeInactive: Color,
    val runtimeSwitchCheckedTrack: Color,
    val runtimeSwitchUncheckedTrack: Color,
    val runtimeSwitchCheckedThumb: Color,
    val runtimeSwitchUncheckedThumb: Color,
)

internal val LightAAColors = AlleVexColors(
    isDark = false,
    canvas = Color(0xFFFAFAF8),
    ink = Color(0xFF181816),
    inkSoft = Color(0xFF3F3F3B),
    muted = Color(0xFF6B6B66),
    faint = Color(0xFFA3A39E),
    subtle = Color(0xFFECECE9),
    border = Color(0xFFE4E4E0),
    raisedSurface = Color.White,
    dialogSurface = Color.White,
    secondaryActionSurface = Color(0xFFF1F1EE),
    primaryAction = Color(0xFF181816),
    onPrimaryAction = Color.White,
    errorText = Color(0xFFB42318),
    errorIcon = Color(0xFFDC2626),
    appShadow = Color(0x29000000),
    runtimeRunning = Color(0xFF16A34A),
    runtimeTransitioning = Color(0xFFD97706),
    runtimeActive = Color(0xFF2563EB),
    runtimeInactive = Color(0xFFA3A39E),
    runtimeSwitchCheckedTrack = Color(0xFF181816),
    runtimeSwitchUncheckedTrack = Color(0xFFE4E4E0),
    runtimeSwitchCheckedThumb = Color.White,
    runtimeSwitchUncheckedThumb = Color.White,
)

/** The canvas must stay 0xFF09090B: HomeSessionActionOverlay recognises the dark theme by it. */
internal val DarkAAColors = AlleVexColors(
    isDark = true,
    canvas = Color(0xFF09090B),
    ink = Color(0xFFF4F4F5),
    inkSoft = Color(0xFFD4D4D8),
    muted = Color(0xFFA1A1AA),
    faint = Color(0xFF71717A),
    subtle = Color(0xFF27272A),
    border = Color(0xFF27272A),
    raisedSurface = Color(0xFF18181B),
    dialogSurface = Color(0xFF18181B),
    secondaryActionSurface = Color(0xFF27272A),
    primaryAction = Color(0xFFE4E4E7),
    onPrimaryAction = Color(0xFF18181B),
    errorText = Color(0xFFF87171),
    errorIcon = Color(0xFFEF4444),
    appShadow = Color(0x66000000),
    runtimeRunning = Color(0xFF22C55E),
    runtimeTransitioning = Color(0xFFF59E0B),
    runtimeActive = Color(0xFF60A5FA),
    runtimeInactive = Color(0xFF52525B),
    runtimeSwitchCheckedTrack = Color(0xFFE4E4E7),
    runtimeSwitchUncheckedTrack = Color(0xFF3F3F46),
    runtimeSwitchCheckedThumb = Color(0xFF18181B),
    runtimeSwitchUncheckedThumb = Color(0xFFA1A1AA),
)

/** Outside an [AlleVexTheme] this gives the light palette. */
val LocalAAColors = staticCompositionLocalOf { LightAAColors }

/** Shorthands for the current palette, used as default glyph colours. */
object AAColor {
    val ink: Color
        @Composable @ReadOnlyComposable get() = LocalAAColors.current.ink
    val muted: Color
        @Composable @ReadOnlyComposable get() = LocalAAColors.current.muted
}

/**
 * [appearanceMode] "light" or "dark" picks that palette; any other value (e.g. "system") follows
 * the system's night mode.
 */
@Composable
fun AlleVexTheme(appearanceMode: String = "system", content: @Composable () -> Unit) {
    val dark = when (appearanceMode) {
        "light" -> false
        "dark" -> true
        else -> isSystemInDarkTheme()
    }
    val colors = if (dark) DarkAAColors else LightAAColors
    val base = if (dark) darkColorScheme() else lightColorScheme()
    val scheme = base.copy(
        primary = colors.primaryAction,
        onPrimary = colors.onPrimaryAction,
        background = colors.canvas,
        onBackground = colors.ink,
        surface = colors.canvas,
        onSurface = colors.ink,
        onSurfaceVariant = colors.muted,
        surfaceContainer = colors.raisedSurface,
        surfaceContainerHigh = colors.dialogSurface,
        outline = colors.border,
        error = colors.errorText,
    )
    CompositionLocalProvider(LocalAAColors provides colors) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
