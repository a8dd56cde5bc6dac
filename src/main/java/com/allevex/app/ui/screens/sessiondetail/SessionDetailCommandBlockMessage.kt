/*
 * Adapts the screen's commandBlockMessage function into a (RuntimeCommand) -> String? value. The
 * constructor fixes seven pieces of screen state, and each call passes them to that function,
 * followed by the command, and returns its String? result unchanged.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessiondetail.EffectiveCapability
import com.allevex.app.feature.sessiondetail.RuntimeCommand
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.feature.sessiondetail.SessionRuntimeStatus

/** Function reference to the screen's commandBlockMessage, bound to the captured screen state. */
internal class SessionDetailCommandBlockMessage(
    private val runtimeStatus: SessionRuntimeStatus?,
    private val canUseCommands: Boolean,
    private val takeoverEnabled: Boolean,
    private val connectorOnline: Boolean,
    private val context: Context,
    private val state: MutableState<SessionDetailState>,
    private val commandCapability: EffectiveCapability?,
) : (RuntimeCommand) -> String? {
    /**
     * Arguments are positional. canUseCommands, takeoverEnabled and connectorOnline are all
     * Boolean, so reordering them still compiles but silently swaps their meaning; they are also
     * frozen when this instance is built.
     */
    override fun invoke(command: RuntimeCommand) = `SessionDetailScreen$commandBlockMessage`(
        runtimeStatus, canUseCommands, takeoverEnabled, connectorOnline, context, state, commandCapability, command,
    )
}
