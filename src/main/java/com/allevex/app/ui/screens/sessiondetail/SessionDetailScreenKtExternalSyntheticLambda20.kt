/*
 * Packs a large set of screen values into one object that Compose can run as the content of a
 * column. All values are fixed at construction; only the column scope, composer and changed value
 * differ between calls. The state holders, atomic flags, launchers and controllers are passed on
 * as the same objects the class was given. Because of that, anything sessionDetailScreenLambda20
 * writes through them is shared with every other holder of those references. Nothing is computed
 * here, and the target's result comes back as is.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.allevex.app.api.RemotePlanningState
import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.sessiondetail.EffectiveCapability
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionRuntimeStatus
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.terminal.RemoteTerminalController
import com.allevex.app.ui.designsystem.AlleVexColors

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope

// Holds the captured values and forwards them, with the column scope and composer, to sessionDetailScreenLambda20.
class SessionDetailScreenKtExternalSyntheticLambda20(
    val pagerState: PagerState,
    val state1: MutableState<*>,
    val colors: AlleVexColors,
    val index: Int,
    val focusManager: FocusManager,
    val keyboardController: SoftwareKeyboardController,
    val list1: List<*>,
    val filesController: FilesController,
    val terminalController: RemoteTerminalController,
    val flag1: Boolean,
    val state2: MutableState<*>,
    val scope: CoroutineScope,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val text1: String,
    val flag2: Boolean,
    val list2: List<*>,
    val flag3: Boolean,
    val sessionDetailController: SessionDetailController,
    val state5: MutableState<*>,
    val context: Context,
    val text2: String,
    val flag4: Boolean,
    val flag5: Boolean,
    val floatValue: Float,
    val state6: MutableState<*>,
    val atomicFlag1: AtomicBoolean,
    val state7: MutableState<*>,
    val clipboardManager: ClipboardManager,
    val state8: MutableState<*>,
    val state9: MutableState<*>,
    val state10: MutableState<*>,
    val runtimeNoticeDraftStore: RuntimeNoticeDraftStore,
    val state11: MutableState<*>,
    val newSessionDraft: NewSessionDraft,
    val state12: MutableState<*>,
    val state13: MutableState<*>,
    val handler1: Function3<*, *, *, *>,
    val state14: MutableState<*>,
    val state15: MutableState<*>,
    val state16: MutableState<*>,
    val state17: MutableState<*>,
    val handler2: Function3<*, *, *, *>,
    val state18: MutableState<*>,
    val snackbarHostState: SnackbarHostState,
    val state19: MutableState<*>,
    val state20: MutableState<*>,
    val state21: MutableState<*>,
    val composerDraftStore: SessionComposerDraftStore,
    val text3: String,
    val state22: MutableState<*>,
    val state23: MutableState<*>,
    val state24: MutableState<*>,
    val list3: List<*>,
    val flag6: Boolean,
    val list4: List<*>,
    val flag7: Boolean,
    val runtimeStatus: SessionRuntimeStatus,
    val flag8: Boolean,
    val flag9: Boolean,
    val capability: EffectiveCapability,
    val text4: String,
    val text5: String,
    val atomicFlag2: AtomicBoolean,
    val callback1: Function1<*, *>,
    val planningState: RemotePlanningState,
    val flag10: Boolean,
    val flag11: Boolean,
    val flag12: Boolean,
    val flag13: Boolean,
    val flag14: Boolean,
    val text6: String,
    val state25: MutableState<*>,
    val launcher1: ManagedActivityResultLauncher<*, *>,
    val launcher2: ManagedActivityResultLauncher<*, *>,
    val launcher3: ManagedActivityResultLauncher<*, *>,
    val state26: MutableState<*>,
    val state27: MutableState<*>,
    val state28: MutableState<*>,
    val state29: MutableState<*>,
    val observedState: State<*>,
    val state30: MutableState<*>,
    val hapticFeedback: HapticFeedback,
    val handler3: Function2<*, *, *>,
    val callback2: Function1<*, *>
) : Function3<ColumnScope, Composer, Int, Any?> {

    // The captured fields are read-only vals. Showing a new pager state, flag or text therefore
    // needs a new instance, not a change to this one. columnScope is the receiver the column
    // content runs in, and it is passed along rather than stored.
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int): Any? {
        // The argument order must match sessionDetailScreenLambda20 exactly. The captured values
        // come first in declaration order, and columnScope, composer and changed go last. Many
        // arguments share an erased type: thirty MutableState<*> holders, fourteen Booleans, six
        // Strings, and pairs of Function1, Function3 and AtomicBoolean. So a swap such as flag10
        // with flag11, or state3 with state4, still compiles but silently feeds the wrong value.
        // The numbered names follow their positions in this call, so a new parameter should be
        // placed at the matching position in both lists.
        return sessionDetailScreenLambda20(
            pagerState, state1, colors, index, focusManager, keyboardController, list1, filesController,
            terminalController, flag1, state2, scope, state3, state4, text1, flag2, list2, flag3,
            sessionDetailController, state5, context, text2, flag4, flag5, floatValue, state6, atomicFlag1, state7,
            clipboardManager, state8, state9, state10, runtimeNoticeDraftStore, state11, newSessionDraft, state12,
            state13, handler1, state14, state15, state16, state17, handler2, state18, snackbarHostState, state19,
            state20, state21, composerDraftStore, text3, state22, state23, state24, list3, flag6, list4, flag7,
            runtimeStatus, flag8, flag9, capability, text4, text5, atomicFlag2, callback1, planningState, flag10,
            flag11, flag12, flag13, flag14, text6, state25, launcher1, launcher2, launcher3, state26, state27,
            state28, state29, observedState, state30, hapticFeedback, handler3, callback2,
            columnScope, composer, changed
        )
    }
}
