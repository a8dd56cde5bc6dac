package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composer
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionsState

/** Recomposition entry for the home content; forwards the captured arguments and change flags. */
class HomeScreenExternalSyntheticLambda18(
    @JvmField val callback1: Function1<*, *>,
    @JvmField val sessionsState: SessionsState,
    @JvmField val tab: HomeTab,
    @JvmField val text: String,
    @JvmField val flag: Boolean,
    @JvmField val mapping1: Map<*, *>,
    @JvmField val itemSet1: Set<*>,
    @JvmField val itemSet2: Set<*>,
    @JvmField val projectPreferences: HomeProjectPreferences,
    @JvmField val statusFilter: ProjectSessionStatusFilter,
    @JvmField val callback2: Function1<*, *>,
    @JvmField val mapping2: Map<*, *>,
    @JvmField val callback3: Function1<*, *>,
    @JvmField val action1: Function0<*>,
    @JvmField val action2: Function0<*>,
    @JvmField val callback4: Function1<*, *>,
    @JvmField val callback5: Function1<*, *>,
    @JvmField val action3: Function0<*>,
    @JvmField val action4: Function0<*>,
    @JvmField val biCallback1: Function2<*, *, *>,
    @JvmField val callback6: Function1<*, *>,
    @JvmField val biCallback2: Function2<*, *, *>,
    @JvmField val callback7: Function1<*, *>,
    @JvmField val callback8: Function1<*, *>,
    @JvmField val callback9: Function1<*, *>,
    @JvmField val devicePreviews: DeviceAgentPreviews,
    @JvmField val action5: Function0<*>,
    @JvmField val flags1: Int,
    @JvmField val flags2: Int,
    @JvmField val flags3: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Runs when this content is recomposed on its own. changed is the value the runtime passes on
     * this call, while flags1 to flags3 were fixed when this instance was captured.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        // Both sets of bits are forwarded unchanged after the captured arguments, with the stored
        // flags before composer and changed. Their positions must not be exchanged, since all four
        // are Ints and a swap would compile.
        return recomposeHomeContent(callback1, sessionsState, tab, text, flag, mapping1, itemSet1, itemSet2,
            projectPreferences, statusFilter, callback2, mapping2, callback3, action1, action2, callback4,
            callback5, action3, action4, biCallback1, callback6, biCallback2, callback7, callback8, callback9,
            devicePreviews, action5, flags1, flags2, flags3, composer, changed)
    }
}
