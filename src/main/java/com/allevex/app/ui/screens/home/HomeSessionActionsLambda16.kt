/*
 * Acts as an update step for an existing EditText. It passes the view along with the captured
 * values to homeSessionActionsLambda16.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.allevex.app.ui.designsystem.AlleVexColors

/**
 * It captures the same colors, flags, session, callback and states as the factory class, so both
 * work on one shared nameState and fieldErrorState.
 */
class HomeSessionActionsLambda16(
    private val colors: AlleVexColors,
    private val enabled: Boolean,
    private val session: com.allevex.app.model.AgentSession,
    private val titleRequired: String,
    private val onSave: (String) -> Unit,
    private val nameState: MutableState<String>,
    private val fieldErrorState: MutableState<String?>,
) : Function1<android.widget.EditText, kotlin.Unit> {
    override fun invoke(editText: android.widget.EditText): Unit = com.allevex.app.ui.screens.home.homeSessionActionsLambda16(colors, enabled, session, titleRequired, onSave, nameState, 
        fieldErrorState, editText)
}
