package com.allevex.app.ui.screens.devices

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.allevex.app.feature.devices.RuntimeConfigDraft
import com.allevex.app.feature.devices.RuntimeConfigForm
import com.allevex.app.ui.designsystem.AABottomSheetColors
import com.allevex.app.ui.designsystem.AlleVexColors
import kotlinx.coroutines.CoroutineScope

internal class SheetLambda36(
    private val saving: MutableState<Boolean>,
    private val online: Boolean,
    private val name: MutableState<String>,
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val onDismiss: () -> Unit,
    private val sheetColors: AABottomSheetColors,
    private val instanceName: String,
    private val nameRequired: String,
    private val form: RuntimeConfigForm,
    private val nameIssue: MutableState<String?>,
    private val changed: Boolean,
    private val confirmDiscard: MutableState<Boolean>,
    private val draft: MutableState<RuntimeConfigDraft>,
    private val colors: AlleVexColors,
    private val error: MutableState<String?>,
    private val reviewMessage: String,
    private val focus: FocusManager,
    private val offlineMessage: String,
    private val validateName: (String) -> String?,
    private val submitLabel: String,
    private val onSubmit: suspend (String, Map<String, Any?>) -> String?,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * The order must match sheetLambda36 exactly. Several arguments are Strings (instanceName,
     * nameRequired, reviewMessage, offlineMessage, submitLabel), so swapping two of them still
     * compiles. online and changed are fixed at construction, so a changed value needs a new
     * instance. The MutableState fields are shared references, so writes through them are visible
     * to the caller.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changedFlags: Int) {
        sheetLambda36(
            saving, online, name, scope, sheetState, onDismiss, sheetColors, instanceName, nameRequired, form,
            nameIssue, changed, confirmDiscard, draft, colors, error, reviewMessage, focus, offlineMessage,
            validateName, submitLabel, onSubmit, columnScope, composer, changedFlags
        )
    }
}
