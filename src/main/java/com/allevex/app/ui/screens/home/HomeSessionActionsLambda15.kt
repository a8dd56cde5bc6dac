/*
 * Acts as a view factory: given a Context, it asks homeSessionActionsLambda15 to build an EditText
 * wired to the captured state, colours and save callback.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.allevex.app.ui.designsystem.AlleVexColors

class HomeSessionActionsLambda15(
    private val colors: AlleVexColors,
    private val enabled: Boolean,
    private val session: com.allevex.app.model.AgentSession,
    private val titleRequired: String,
    private val onSave: (String) -> Unit,
    private val nameState: MutableState<String>,
    private val fieldErrorState: MutableState<String?>,
) : Function1<android.content.Context, android.widget.EditText?> {
    /**
     * The result is nullable, so whoever hosts this factory must cope with no view being returned.
     */
    override fun invoke(context: android.content.Context):
            android.widget.EditText? = com.allevex.app.ui.screens.home.homeSessionActionsLambda15(colors, enabled, session, titleRequired, onSave, nameState, 
        fieldErrorState, context)
}
