package com.allevex.app.ui.screens.sessiondetail

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.allevex.app.feature.sessiondetail.SessionDetailController

import kotlinx.coroutines.CoroutineScope

// Holds the captured values and forwards them, with the received text, to sessionDetailScreenLambda29.
class SessionDetailScreenKtExternalSyntheticLambda29(
    val items: List<*>,
    val flag: Boolean,
    val context: Context,
    val sessionState: MutableState<*>,
    val sessionId: String,
    val scope: CoroutineScope,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val focusManager: FocusManager,
    val keyboardController: SoftwareKeyboardController,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val controller: SessionDetailController,
    val snackbarHostState: SnackbarHostState
) : Function1<String, Any?> {

    /**
     * The received text goes last, after all fourteen captured values. Lambda28 has the same
     * fields and signature, so the named target is the only difference, and swapping it would
     * still compile.
     */
    override fun invoke(feedback: String): Any? {
        // sessionState and state2 through state5 share one type, so reordering them compiles but
        // binds the wrong holder.
        return sessionDetailScreenLambda29(items, flag, context, sessionState, sessionId, scope, state2, state3, focusManager, keyboardController, state4, state5, controller, snackbarHostState, feedback)
    }
}
