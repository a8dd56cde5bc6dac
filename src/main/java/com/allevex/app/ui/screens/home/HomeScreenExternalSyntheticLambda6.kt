package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentProject
import kotlinx.coroutines.CoroutineScope

/** Action on a project; forwards the captured values. */
class HomeScreenExternalSyntheticLambda6(
    @JvmField val sessionsState: SessionsState,
    @JvmField val project: AgentProject,
    @JvmField val scope: CoroutineScope,
    @JvmField val stateHolder1: MutableState<*>,
    @JvmField val stateHolder2: MutableState<*>,
    @JvmField val stateHolder3: MutableState<*>,
    @JvmField val handler: Function4<*, *, *, *, *>,
    @JvmField val context: Context,
    @JvmField val stateHolder4: MutableState<*>,
    @JvmField val snackbarHostState: SnackbarHostState,
    @JvmField val callback: Function1<*, *>
) : Function0<Any?> {

    /**
     * Takes no arguments. Everything, including the project it acts on, was captured when this
     * instance was created, so a different project needs a new instance.
     */
    override fun invoke(): Any? {
        return handleProjectAction(sessionsState, project, scope, stateHolder1, stateHolder2, stateHolder3,
            handler, context, stateHolder4, snackbarHostState, callback)
    }
}
