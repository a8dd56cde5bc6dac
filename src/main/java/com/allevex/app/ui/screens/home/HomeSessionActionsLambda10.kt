/*
 * Holds the styling values, shared state and callbacks that a composable body needs. When it is
 * invoked with a Composer and change flags, it passes all of them on to
 * homeSessionActionsLambda10. Nothing is computed here, so every piece of behaviour lives in the
 * called function.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import com.allevex.app.ui.designsystem.AlleVexColors

/**
 * nameState and fieldErrorState are shared MutableState references. Writes made through them by
 * the called function reach every other holder of the same state.
 */
class HomeSessionActionsLambda10(
    private val renameShape: RoundedCornerShape,
    private val dialogSurface: Long,
    private val colors: AlleVexColors,
    private val inputSurface: Long,
    private val enabled: Boolean,
    private val nameState: MutableState<String>,
    private val session: com.allevex.app.model.AgentSession,
    private val fieldErrorState: MutableState<String?>,
    private val titleRequired: String,
    private val onSave: (String) -> Unit,
    private val saveButtonBorder: Long,
    private val onDismiss: () -> Unit,
    private val isSaving: Boolean,
) : Function2<androidx.compose.runtime.Composer, Int, kotlin.Unit> {
    /**
     * The argument order must match homeSessionActionsLambda10's parameter list exactly, with the
     * Composer and changed flags placed last after all captured values.
     */
    override fun invoke(
        composer: androidx.compose.runtime.Composer,
        changed: Int
    ): Unit = com.allevex.app.ui.screens.home.homeSessionActionsLambda10(renameShape, dialogSurface, colors, inputSurface, enabled, nameState, 
        session, fieldErrorState, titleRequired, onSave, saveButtonBorder, onDismiss, 
        isSaving, composer, changed)
}
