/*
 * Keeps nine captured values, including three nullable-String MutableState objects and a
 * FilesController, and on a single String call forwards them with that string to
 * sessionAgentFilesScreenLambda49, returning its result.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.files.FilesController
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.CoroutineScope

// Lambda that forwards to sessionAgentFilesScreenLambda49 with all captured values.
class SessionAgentFilesScreenExternalSyntheticLambda49(
    val session: AgentSession,
    val firstText: String,
    val secondText: String,
    val scope: CoroutineScope,
    val firstState: MutableState<String?>,
    val secondState: MutableState<String?>,
    val controller: FilesController,
    val thirdState: MutableState<String?>,
    val thirdText: String
) : Function1<Any?, Any?> {

    /**
     * A null or non-String argument fails the cast, so sessionAgentFilesScreenLambda49 only ever
     * receives a non-null String.
     */
    override fun invoke(value: Any?): Any? {
        return sessionAgentFilesScreenLambda49(
            session,
            firstText,
            secondText,
            scope,
            firstState,
            secondState,
            controller,
            thirdState,
            thirdText,
            value as String
        )
    }
}
