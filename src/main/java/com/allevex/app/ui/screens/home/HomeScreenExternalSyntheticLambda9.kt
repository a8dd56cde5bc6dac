/*
 * Keeps every argument of the home screen together with five stored flag ints so Compose can rerun
 * recomposeHomeScreen by itself when that screen is recomposed. invoke supplies only the Composer
 * and a new change int, forwards all fields in declaration order ahead of them, and returns the
 * result. The numbered field names are local to this class. A callback1 or text1 here need not
 * hold what the same name holds in another class, and the order differs too: flag1 comes before
 * text1 here.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composer
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.update.AppUpdateViewModel

/** Recomposition entry for the home screen; forwards the captured arguments and change flags. */
class HomeScreenExternalSyntheticLambda9(
    @JvmField val callback1: Function1<*, *>,
    @JvmField val sessionsState: SessionsState,
    @JvmField val tab: HomeTab,
    @JvmField val flag1: Boolean,
    @JvmField val text1: String,
    @JvmField val text2: String,
    @JvmField val text3: String,
    @JvmField val text4: String,
    @JvmField val text5: String,
    @JvmField val text6: String,
    @JvmField val appUpdateViewModel: AppUpdateViewModel,
    @JvmField val mapping1: Map<*, *>,
    @JvmField val itemSet: Set<*>,
    @JvmField val mapping2: Map<*, *>,
    @JvmField val action1: Function0<*>,
    @JvmField val callback2: Function1<*, *>,
    @JvmField val callback3: Function1<*, *>,
    @JvmField val callback4: Function1<*, *>,
    @JvmField val callback5: Function1<*, *>,
    @JvmField val callback6: Function1<*, *>,
    @JvmField val flag2: Boolean,
    @JvmField val callback7: Function1<*, *>,
    @JvmField val action2: Function0<*>,
    @JvmField val callback8: Function1<*, *>,
    @JvmField val callback9: Function1<*, *>,
    @JvmField val biCallback1: Function2<*, *, *>,
    @JvmField val biCallback2: Function2<*, *, *>,
    @JvmField val triCallback1: Function3<*, *, *, *>,
    @JvmField val biCallback3: Function2<*, *, *>,
    @JvmField val callback10: Function1<*, *>,
    @JvmField val biCallback4: Function2<*, *, *>,
    @JvmField val action3: Function0<*>,
    @JvmField val triCallback2: Function3<*, *, *, *>,
    @JvmField val triCallback3: Function3<*, *, *, *>,
    @JvmField val triCallback4: Function3<*, *, *, *>,
    @JvmField val callback11: Function1<*, *>,
    @JvmField val biCallback5: Function2<*, *, *>,
    @JvmField val quadCallback: Function4<*, *, *, *, *>,
    @JvmField val biCallback6: Function2<*, *, *>,
    @JvmField val callback12: Function1<*, *>,
    @JvmField val callback13: Function1<*, *>,
    @JvmField val callback14: Function1<*, *>,
    @JvmField val devicePreviews: DeviceAgentPreviews,
    @JvmField val action4: Function0<*>,
    @JvmField val flags1: Int,
    @JvmField val flags2: Int,
    @JvmField val flags3: Int,
    @JvmField val flags4: Int,
    @JvmField val flags5: Int
) : Function2<Composer, Int, Any?> {

    // flags1 to flags5 are the values captured at construction; changed is the only per-call
    // change value and goes last.
    override fun invoke(composer: Composer, changed: Int): Any? {
        // Many adjacent parameters share a type, such as the fourteen Function1 callbacks, the six
        // Function2 callbacks and the six String texts. A reordered field therefore still compiles
        // but silently feeds the wrong value, so edit this list together with
        // recomposeHomeScreen's parameters.
        return recomposeHomeScreen(callback1, sessionsState, tab, flag1, text1, text2, text3, text4, text5, text6,
            appUpdateViewModel, mapping1, itemSet, mapping2, action1, callback2, callback3, callback4, callback5,
            callback6, flag2, callback7, action2, callback8, callback9, biCallback1, biCallback2, triCallback1,
            biCallback3, callback10, biCallback4, action3, triCallback2, triCallback3, triCallback4, callback11,
            biCallback5, quadCallback, biCallback6, callback12, callback13, callback14, devicePreviews, action4,
            flags1, flags2, flags3, flags4, flags5, composer, changed)
    }
}
