package com.allevex.app.ui.screens.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionsState

/** Box content of the home screen; forwards the captured values and the box scope. */
class HomeScreenExternalSyntheticLambda16(
    @JvmField val text: String,
    @JvmField val sessionsState: SessionsState,
    @JvmField val mapping1: Map<*, *>,
    @JvmField val itemSet1: Set<*>,
    @JvmField val itemSet2: Set<*>,
    @JvmField val projectPreferences: HomeProjectPreferences,
    @JvmField val statusFilter: ProjectSessionStatusFilter,
    @JvmField val callback1: Function1<*, *>,
    @JvmField val mapping2: Map<*, *>,
    @JvmField val callback2: Function1<*, *>,
    @JvmField val action1: Function0<*>,
    @JvmField val biCallback1: Function2<*, *, *>,
    @JvmField val callback3: Function1<*, *>,
    @JvmField val callback4: Function1<*, *>,
    @JvmField val biCallback2: Function2<*, *, *>,
    @JvmField val callback5: Function1<*, *>,
    @JvmField val action2: Function0<*>,
    @JvmField val flag: Boolean,
    @JvmField val callback6: Function1<*, *>,
    @JvmField val devicePreviews: DeviceAgentPreviews,
    @JvmField val callback7: Function1<*, *>,
    @JvmField val callback8: Function1<*, *>
) : Function3<BoxScope, Composer, Int, Any?> {

    /**
     * Invoked as the Box content. boxScope is the receiver the Box supplies and is forwarded
     * as-is, after every captured value.
     */
    override fun invoke(boxScope: BoxScope, composer: Composer, changed: Int): Any? {
        // Forwarding is positional. The eight Function1 callbacks and two Function2s share static
        // types, so swapping any pair still compiles but wires the wrong handler.
        return homeScreenBoxContent(text, sessionsState, mapping1, itemSet1, itemSet2, projectPreferences,
            statusFilter, callback1, mapping2, callback2, action1, biCallback1, callback3, callback4, biCallback2,
            callback5, action2, flag, callback6, devicePreviews, callback7, callback8, boxScope, composer, changed)
    }
}
