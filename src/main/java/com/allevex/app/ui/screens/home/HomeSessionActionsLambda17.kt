/*
 * A no-argument action that hands enabled, session, titleRequired, onSave and both states to
 * homeSessionActionsLambda17 each time it runs.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.MutableState

class HomeSessionActionsLambda17(
    private val enabled: Boolean,
    private val session: com.allevex.app.model.AgentSession,
    private val titleRequired: String,
    private val onSave: (String) -> Unit,
    private val nameState: MutableState<String>,
    private val fieldErrorState: MutableState<String?>,
) : Function0<kotlin.Unit> {
    override fun invoke(): Unit = 
            com.allevex.app.ui.screens.home.homeSessionActionsLambda17(enabled, session, 
                titleRequired, onSave, nameState, fieldErrorState)
}
