/*
 * Turns a one-argument text callback into a call to saveSessionRename for one captured session,
 * together with the rename state holders, the scope, the context and the snackbar host.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.CoroutineScope

/** Handles a text value for a session; forwards the captured values and the entered text. */
class HomeScreenExternalSyntheticLambda3(
    @JvmField val scope: CoroutineScope,
    @JvmField val renamingSession: MutableState<*>,
    @JvmField val renameError: MutableState<*>,
    @JvmField val onRenameSession: Function3<*, *, *, *>,
    @JvmField val session: AgentSession,
    @JvmField val context: Context,
    @JvmField val renameBusy: MutableState<*>,
    @JvmField val snackbarHostState: SnackbarHostState
) : Function1<String, Any?> {

    /**
     * The entered text is appended last. An empty string is passed through unchanged, since no
     * check happens here.
     */
    override fun invoke(value: String): Any? {
        return saveSessionRename(scope, renamingSession, renameError, onRenameSession, session, context, renameBusy,
            snackbarHostState, value)
    }
}
