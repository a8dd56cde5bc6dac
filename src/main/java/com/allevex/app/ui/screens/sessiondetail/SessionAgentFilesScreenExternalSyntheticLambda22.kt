/*
 * Stores eleven captured values and, on each single-argument call, passes them plus that argument
 * to sessionAgentFilesScreenLambda22, returning its result. The MutableState fields reference the
 * caller's own state objects, so changes made through them are shared with everyone reading those
 * states.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.files.FileEntry
import com.allevex.app.feature.files.FilesController
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.CoroutineScope

// Lambda that forwards to sessionAgentFilesScreenLambda22 with all captured values.
class SessionAgentFilesScreenExternalSyntheticLambda22(
    val device: AgentDevice,
    val firstText: String,
    val secondText: String,
    val scope: CoroutineScope,
    val textState: MutableState<String>,
    val entriesState: MutableState<List<FileEntry>>,
    val optionalTextState: MutableState<String?>,
    val controller: FilesController,
    val flag: Boolean,
    val flagState: MutableState<Boolean>,
    val thirdText: String
) : Function1<Any?, Any?> {

    /**
     * A null or non-String argument fails the cast, and the target function is never reached.
     */
    override fun invoke(value: Any?): Any? {
        // Captured values go first, in constructor order, and the call argument goes last.
        return sessionAgentFilesScreenLambda22(
            device,
            firstText,
            secondText,
            scope,
            textState,
            entriesState,
            optionalTextState,
            controller,
            flag,
            flagState,
            thirdText,
            value as String
        )
    }
}
