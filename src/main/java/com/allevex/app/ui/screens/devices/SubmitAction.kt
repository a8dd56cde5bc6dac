/*
 * Zero-argument callback that stores thirteen inputs, from the online flag and focus manager to
 * shared form states and the suspending onSubmit, and passes all of them to submit in a fixed
 * order whenever it is invoked.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.allevex.app.feature.devices.RuntimeConfigDraft
import kotlinx.coroutines.CoroutineScope

internal class SubmitAction(
    private val online: Boolean,
    private val focus: FocusManager,
    private val instanceName: String,
    private val nameRequired: String,
    private val validateName: (String) -> String?,
    private val reviewMessage: String,
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val nameIssue: MutableState<String?>,
    private val draft: MutableState<RuntimeConfigDraft>,
    private val error: MutableState<String?>,
    private val onSubmit: suspend (String, Map<String, Any?>) -> String?,
) : Function0<Unit> {
    /**
     * online is copied once, so a later change needs a new instance; the MutableState fields stay
     * shared with the creator.
     */
    override fun invoke() = submit(
        online, focus, instanceName, nameRequired, validateName, reviewMessage, scope, saving, name,
        nameIssue, draft, error, onSubmit
    )
}
