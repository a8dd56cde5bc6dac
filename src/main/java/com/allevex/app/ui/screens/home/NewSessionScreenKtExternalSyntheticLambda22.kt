/*
 * Packages a call to retryDirectoryListing as a no-argument callback. The fourteen values are
 * stored once and reused by each invoke, whose result is handed back unchanged.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.CoroutineScope

/**
 * No-argument function that forwards its fourteen captured values, in field order, to
 * `retryDirectoryListing`. The scope, device and context are fixed at
 * construction, while the MutableState contents can change between calls.
 */
class `NewSessionScreenKt$$ExternalSyntheticLambda22` : Function0<Any?> {
    @JvmField val `f$0`: CoroutineScope
    @JvmField val `f$1`: MutableState<*>
    @JvmField val `f$2`: MutableState<*>
    @JvmField val `f$3`: AgentDevice?
    @JvmField val `f$4`: Context
    @JvmField val `f$5`: MutableState<*>
    @JvmField val `f$6`: MutableState<*>
    @JvmField val `f$7`: MutableState<*>
    @JvmField val `f$8`: MutableState<*>
    @JvmField val `f$9`: MutableState<*>
    /**
     * A four-argument callback held only to be forwarded; this class never calls it itself.
     */
    @JvmField val `f$10`: Function4<*, *, *, *, *>
    @JvmField val `f$11`: MutableState<*>
    @JvmField val `f$12`: MutableState<*>
    @JvmField val `f$13`: MutableState<*>

    /**
     * Parameter order equals field order. device, the fourth parameter, becomes f$3, and function,
     * the eleventh, becomes f$10. invoke depends on the same numbering.
     */
    constructor(scope: CoroutineScope, state: MutableState<*>, state1: MutableState<*>, device: AgentDevice?, context: Context, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, state5: MutableState<*>, state6: MutableState<*>, function: Function4<*, *, *, *, *>, state7: MutableState<*>, state8: MutableState<*>, state9: MutableState<*>) {
        this.`f$0` = scope
        this.`f$1` = state
        this.`f$2` = state1
        this.`f$3` = device
        this.`f$4` = context
        this.`f$5` = state2
        this.`f$6` = state3
        this.`f$7` = state4
        this.`f$8` = state5
        this.`f$9` = state6
        this.`f$10` = function
        this.`f$11` = state7
        this.`f$12` = state8
        this.`f$13` = state9
    }

    /**
     * A caller using this as a Function0 gets back whatever retryDirectoryListing returns, typed
     * as Any?.
     */
    override fun invoke(): Any? {
        return retryDirectoryListing(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`)
    }
}
