/*
 * Holds the values the home screen's scaffold content needs and replays them each time that
 * content is invoked. Each constructor argument becomes a public final field. invoke takes the
 * padding, the Composer and the change int from its caller, then passes every field followed by
 * those three to homeScreenScaffoldContent in one positional call. Nothing is computed here, so
 * all behaviour lives in that function, and this class only fixes which values it sees. The field
 * references never change after construction, but the MutableState holders among them can change
 * their contents between calls.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.update.AppUpdateViewModel
import kotlinx.coroutines.CoroutineScope

/** Scaffold content of the home screen; forwards the captured values and the content padding. */
class HomeScreenExternalSyntheticLambda1(
    @JvmField val callback1: Function1<*, *>,
    @JvmField val sessionsState: SessionsState,
    @JvmField val tab: HomeTab,
    @JvmField val text1: String,
    @JvmField val flag1: Boolean,
    @JvmField val mapping1: Map<*, *>,
    @JvmField val itemSet1: Set<*>,
    @JvmField val itemSet2: Set<*>,
    @JvmField val projectPreferences: HomeProjectPreferences,
    @JvmField val statusFilter: ProjectSessionStatusFilter,
    @JvmField val mapping2: Map<*, *>,
    @JvmField val biCallback1: Function2<*, *, *>,
    @JvmField val action1: Function0<*>,
    @JvmField val callback2: Function1<*, *>,
    @JvmField val callback3: Function1<*, *>,
    @JvmField val callback4: Function1<*, *>,
    @JvmField val scope: CoroutineScope,
    @JvmField val context: Context,
    @JvmField val callback5: Function1<*, *>,
    @JvmField val callback6: Function1<*, *>,
    @JvmField val callback7: Function1<*, *>,
    @JvmField val devicePreviews: DeviceAgentPreviews,
    @JvmField val action2: Function0<*>,
    @JvmField val flag2: Boolean,
    @JvmField val text2: String,
    @JvmField val text3: String,
    @JvmField val text4: String,
    @JvmField val text5: String,
    @JvmField val text6: String,
    @JvmField val appUpdateViewModel: AppUpdateViewModel,
    @JvmField val callback8: Function1<*, *>,
    @JvmField val callback9: Function1<*, *>,
    @JvmField val callback10: Function1<*, *>,
    @JvmField val callback11: Function1<*, *>,
    @JvmField val callback12: Function1<*, *>,
    @JvmField val biCallback2: Function2<*, *, *>,
    @JvmField val biCallback3: Function2<*, *, *>,
    @JvmField val triCallback1: Function3<*, *, *, *>,
    @JvmField val biCallback4: Function2<*, *, *>,
    @JvmField val callback13: Function1<*, *>,
    @JvmField val biCallback5: Function2<*, *, *>,
    @JvmField val action3: Function0<*>,
    @JvmField val action4: Function0<*>,
    @JvmField val snackbarHostState: SnackbarHostState,
    @JvmField val stateHolder1: MutableState<*>,
    @JvmField val stateHolder2: MutableState<*>,
    @JvmField val triCallback2: Function3<*, *, *, *>,
    @JvmField val triCallback3: Function3<*, *, *, *>,
    @JvmField val stateHolder3: MutableState<*>,
    @JvmField val stateHolder4: MutableState<*>,
    @JvmField val quadCallback1: Function4<*, *, *, *, *>,
    @JvmField val stateHolder5: MutableState<*>,
    @JvmField val stateHolder6: MutableState<*>,
    @JvmField val stateHolder7: MutableState<*>,
    @JvmField val stateHolder8: MutableState<*>
) : Function3<PaddingValues, Composer, Int, Any?> {

    // Returns whatever homeScreenScaffoldContent returns, typed Any?. The padding, composer and
    // changed values are fresh on each call, unlike the captured fields.
    override fun invoke(padding: PaddingValues, composer: Composer, changed: Int): Any? {
        // Arguments go in declaration order with padding, composer and changed last. Many
        // neighbours share a type, such as the Function1 callbacks, the MutableState holders and
        // the String texts. A swap of two of them here or in the constructor still compiles but
        // hands a value to the wrong parameter, so keep this list and the target's parameter list
        // aligned when adding or removing a field.
        return homeScreenScaffoldContent(callback1, sessionsState, tab, text1, flag1, mapping1, itemSet1, itemSet2,
            projectPreferences, statusFilter, mapping2, biCallback1, action1, callback2, callback3, callback4,
            scope, context, callback5, callback6, callback7, devicePreviews, action2, flag2, text2, text3, text4,
            text5, text6, appUpdateViewModel, callback8, callback9, callback10, callback11, callback12,
            biCallback2, biCallback3, triCallback1, biCallback4, callback13, biCallback5, action3, action4,
            snackbarHostState, stateHolder1, stateHolder2, triCallback2, triCallback3, stateHolder3, stateHolder4,
            quadCallback1, stateHolder5, stateHolder6, stateHolder7, stateHolder8, padding, composer, changed)
    }
}
