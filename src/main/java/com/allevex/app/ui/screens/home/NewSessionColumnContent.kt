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
    val connected: Function1<*, *>,
    val longPress: List<NewSessionPathEntry>,
    val promptVisible: MutableState<Boolean>,
    val inputText: MutableState<String>,
    val expanded: MutableState<Boolean>,
    val selectedPath: MutableState<String?>,
    val pathSelection: MutableState<*>,
    val directoryState: MutableState<*>,
    val runtimeInventory: NewSessionRuntimeInventory,
    val devices: MutableState<List<AgentDevice>>,
    val preferenceStore: NewSessionPreferenceStore,
    val resolvedRuntime: MutableState<*>,
    val initialPath: String,
    val loading: Boolean,
    val creating: Boolean,
    val scope: CoroutineScope,
    val sessions: AgentDevice,
    val projectList: MutableState<List<AgentProject>>,
    val onTitleConfirm: Function4<*, *, *, *, *>,
    val app: Context,
    val sessionSummaries: List<*>,
    val selectedDevice: String,
    val text: List<NewSessionPathEntry>,
    val pathEntries: List<NewSessionPathEntry>,
    val projects: LazyListState,
    val state: FocusManager,
    val dragOffset: MutableState<Float>,
    val sheetHeight: MutableState<Float>,
    val selectedIndex: MutableState<Int>,
    val menuOpen: MutableState<Boolean>,
    val advancedOpen: MutableState<Boolean>,
    val pickerOpen: MutableState<Boolean>,
    val dialogOpen: MutableState<Boolean>,
    val pendingMessage: MutableState<String?>,
    val pendingDevice: MutableState<AgentDevice?>,
    val confirmOpen: MutableState<Boolean>,
    val runtimeMenuOpen: MutableState<Boolean>,
    val projectMenuOpen: MutableState<Boolean>,
    val optionsOpen: MutableState<*>,
    val detailsOpen: MutableState<*>,
    val agent: Boolean,
    val hasRuntime: Boolean,
    val recentEntries: List<NewSessionPathEntry>,
    val deviceRuntime: DeviceRuntime?,
    val connection: Boolean,
    val projectPath: String?,
    val selectedProject: AgentProject?,
    val projectSelectionEnabled: Function1<*, *>,
    val streamEvents: SessionsState,
    val process: MutableState<*>,
    val lifecycleOwner: MutableState<Boolean>,
    val createInput: AlleVexColors,
    val compose: Function3<*, *, *, *>,
    val secondaryContent: Function3<*, *, *, *>,
    val footerContent: Function3<*, *, *, *>,
    val highlightedIndex: MutableState<Int?>
) : Function3<Any?, Any?, Any?, Any?> {
    // Compose calls this with the column scope, the composer and the changed-flags Int as untyped
    // values. Each cast below throws if its argument is null or of another type, so the caller
    // must pass them in exactly this order. The return value is whatever the target returns,
    // passed on unchanged.
    override fun invoke(column: Any?, composer: Any?, changed: Any?): Any? {
        // Every argument is positional, and many share a type: several MutableState<Boolean>,
        // three Function3 and several lists of NewSessionPathEntry. Reordering a field here or a
        // parameter in the target can still compile but wire the wrong state. MutableState fields
        // are read when the body runs, so later writes to them are seen. Plain Boolean, String and
        // list fields keep the values given at construction, so new values need a new instance.
        return NewSessionScreenKt.newSessionColumnContent(
            editable, enabled, focusRequester, title, defaultTitle, editingTitle,
            keyboard, connected, longPress, promptVisible, inputText, expanded,
            selectedPath, pathSelection, directoryState, runtimeInventory, devices,
            preferenceStore, resolvedRuntime, initialPath, loading,
            creating, scope, sessions, projectList,
            onTitleConfirm, app, sessionSummaries, selectedDevice,
            text, pathEntries, projects, state,
            dragOffset, sheetHeight, selectedIndex, menuOpen,
            advancedOpen, pickerOpen, dialogOpen, pendingMessage,
            pendingDevice, confirmOpen, runtimeMenuOpen, projectMenuOpen,
            optionsOpen, detailsOpen,
            agent, hasRuntime, recentEntries, deviceRuntime,
            connection, projectPath, selectedProject, projectSelectionEnabled,
            streamEvents, process, lifecycleOwner, createInput,
            compose, secondaryContent, footerContent, highlightedIndex,
            column as ColumnScope, composer as Composer, changed as Int
        )
    }
}
