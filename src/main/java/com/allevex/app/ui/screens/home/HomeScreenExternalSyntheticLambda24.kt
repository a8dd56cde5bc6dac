package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composer
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionsState

/** Recomposition entry for the projects content; forwards the captured arguments and change flags. */
class HomeScreenExternalSyntheticLambda24(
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
    @JvmField val flags1: Int,
    @JvmField val flags2: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Same contract as the home content entry: stored flags1 and flags2 travel with the live
     * changed value from this call.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        // Argument order mirrors the field order. The Function1 and Function2 fields are
        // interchangeable to the type checker, so a reorder is silently accepted.
        return recomposeProjectsContent(sessionsState, mapping1, itemSet1, itemSet2, projectPreferences,
            statusFilter, callback1, mapping2, callback2, action1, biCallback1, callback3, callback4, biCallback2,
            callback5, action2, flags1, flags2, composer, changed)
    }
}
