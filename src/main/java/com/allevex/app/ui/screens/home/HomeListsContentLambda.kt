/*
 * Adapter that, when invoked with a Composer and an int of flags, forwards all ten captured values
 * and then changed to homeListsContent, followed by that composer and those flags.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composer
import androidx.compose.ui.geometry.Rect
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession

// Re-runs the home lists content with the captured arguments and change flags.
class HomeListsContentLambda(
    private val sessionsState: SessionsState,
    private val tab: HomeTab,
    private val darkMode: Boolean,
    private val onSessionLongPress: (AgentSession, Rect) -> Unit,
    private val onOpenSession: (AgentSession) -> Unit,
    private val onOpenDevice: (AgentDevice) -> Unit,
    private val previews: DeviceAgentPreviews,
    private val onNewSession: () -> Unit,
    private val onNewDevice: () -> Unit,
    private val onTabChange: (HomeTab) -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, flags: Int) {
        // Arguments are positional, so any change to homeListsContent's parameter order needs the
        // same reordering here.
        homeListsContent(
            sessionsState,
            tab,
            darkMode,
            onSessionLongPress,
            onOpenSession,
            onOpenDevice,
            previews,
            onNewSession,
            onNewDevice,
            onTabChange,
            changed,
            composer,
            flags,
        )
    }
}
