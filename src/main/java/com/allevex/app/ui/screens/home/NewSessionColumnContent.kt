/*
 * A three-argument function object that stores every value the new-session column needs and hands
 * them to NewSessionScreenKt.newSessionColumnContent when called. The column scope, composer and
 * changed flags come in only at call time. Everything else is fixed at construction. The
 * MutableState fields are held by reference. Reads and writes made through them in the forwarded
 * function act on the same state objects the constructor received, so the caller sees those
 * changes. Plain values such as loading, creating, hasRuntime or selectedDevice are frozen copies.
 * A new instance is needed to pass newer values.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.allevex.app.feature.devices.DeviceRuntime
import com.allevex.app.feature.sessions.NewSessionPathEntry
import com.allevex.app.feature.sessions.NewSessionPreferenceStore
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.ui.designsystem.AlleVexColors
import kotlinx.coroutines.CoroutineScope

/* synthetic */ class NewSessionColumnContent(
    val editable: Boolean,
    val enabled: Boolean,
    val focusRequester: FocusRequester,
    val title: MutableState<String>,
    val defaultTitle: String,
    val editingTitle: MutableState<Boolean>,
    val keyboard: SoftwareKeyboardController?,
    val devicePill: Function1<*, *>,
    val listedEntries: List<NewSessionPathEntry>,
    val projectsMode: MutableState<Boolean>,
    val currentPath: MutableState<String>,
    val choosePath: MutableState<Boolean>,
    val selectedPath: MutableState<String?>,
    val pathSelection: MutableState<*>,
    val runtimeSelection: MutableState<*>,
    val runtimeInventory: NewSessionRuntimeInventory,
    val devices: MutableState<List<AgentDevice>>,
    val preferenceStore: NewSessionPreferenceStore,
    val preparedWorkspace: MutableState<*>,
    val homePath: String,
    val loading: Boolean,
    val creating: Boolean,
    val scope: CoroutineScope,
    val selectedDevice: AgentDevice,
    val projectList: MutableState<List<AgentProject>>,
    val listDirectory: Function4<*, *, *, *, *>,
    val context: Context,
    val sessionSummaries: List<*>,
    val selectedDeviceId: String,
    val shownEntries: List<NewSessionPathEntry>,
    val pathEntries: List<NewSessionPathEntry>,
    val listState: LazyListState,
    val focusManager: FocusManager,
    val dragOffset: MutableState<Float>,
    val sheetHeight: MutableState<Float>,
    val preparationRetry: MutableState<Int>,
    val nameEdited: MutableState<Boolean>,
    val projectCreating: MutableState<Boolean>,
    val pickerOpen: MutableState<Boolean>,
    val creatingProject: MutableState<Boolean>,
    val pathError: MutableState<String?>,
    val browsingDevice: MutableState<AgentDevice?>,
    val confirmOpen: MutableState<Boolean>,
    val runtimeMenuOpen: MutableState<Boolean>,
    val pathLoading: MutableState<Boolean>,
    val expandedConfiguration: MutableState<*>,
    val preference: MutableState<*>,
    val hasOnlineDevices: Boolean,
    val hasRuntime: Boolean,
    val recentEntries: List<NewSessionPathEntry>,
    val deviceRuntime: DeviceRuntime?,
    val deviceOnline: Boolean,
    val projectPath: String?,
    val selectedProject: AgentProject?,
    val devicePillContent: Function1<*, *>,
    val sessionsState: SessionsState,
    val projectId: MutableState<*>,
    val browserOpen: MutableState<Boolean>,
    val colors: AlleVexColors,
    val browser: Function3<*, *, *, *>,
    val secondaryContent: Function3<*, *, *, *>,
    val footerContent: Function3<*, *, *, *>,
    val highlightedIndex: MutableState<Int?>
) : Function3<Any?, Any?, Any?, Any?> {
    // The three arguments arrive untyped and are cast to ColumnScope, Composer and Int. A null or
    // wrongly typed argument makes a cast throw before any forwarded work runs.
    override fun invoke(column: Any?, composer: Any?, changed: Any?): Any? {
        // Arguments are matched purely by position. Many neighbours share a type, such as the run
        // of MutableState<Boolean> fields or the Boolean flags. Swapping two of them would still
        // compile but would bind state to the wrong parameter, so this order must track the
        // target's parameter list exactly. The result is returned as is.
        return NewSessionScreenKt.newSessionColumnContent(
            editable, enabled, focusRequester, title, defaultTitle, editingTitle,
            keyboard, devicePill, listedEntries, projectsMode, currentPath, choosePath,
            selectedPath, pathSelection, runtimeSelection, runtimeInventory, devices,
            preferenceStore, preparedWorkspace, homePath, loading,
            creating, scope, selectedDevice, projectList,
            listDirectory, context, sessionSummaries, selectedDeviceId,
            shownEntries, pathEntries, listState, focusManager,
            dragOffset, sheetHeight, preparationRetry, nameEdited,
            projectCreating, pickerOpen, creatingProject, pathError,
            browsingDevice, confirmOpen, runtimeMenuOpen, pathLoading,
            expandedConfiguration, preference,
            hasOnlineDevices, hasRuntime, recentEntries, deviceRuntime,
            deviceOnline, projectPath, selectedProject, devicePillContent,
            sessionsState, projectId, browserOpen, colors,
            browser, secondaryContent, footerContent, highlightedIndex,
            column as ColumnScope, composer as Composer, changed as Int
        )
    }
}
