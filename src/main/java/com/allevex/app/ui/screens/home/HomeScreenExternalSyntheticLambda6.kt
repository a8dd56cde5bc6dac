/*
 * Binds a project and its edit state into a no-argument action that calls saveProjectEdit.
 */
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
    @JvmField val editingProject: MutableState<*>,
    @JvmField val projectEditName: MutableState<*>,
    @JvmField val projectEditError: MutableState<*>,
    @JvmField val onUpdateProject: Function4<*, *, *, *, *>,
    @JvmField val context: Context,
    @JvmField val projectEditBusy: MutableState<*>,
    @JvmField val snackbarHostState: SnackbarHostState,
    @JvmField val onLoadProjects: Function1<*, *>
) : Function0<Any?> {

    /**
     * invoke takes no input, so saveProjectEdit receives only what was captured at construction. A
     * name typed later can reach it through the contents of MutableState holders such as
     * projectEditName, which may change after this object is built.
     */
    override fun invoke(): Any? {
        // Fields are passed in declaration order; keep that order aligned with saveProjectEdit's
        // parameters when changing either.
        return saveProjectEdit(sessionsState, project, scope, editingProject, projectEditName, projectEditError,
            onUpdateProject, context, projectEditBusy, snackbarHostState, onLoadProjects)
    }
}
