/*
 * Wraps a single call to selectWorkspaceListMode so it can be passed around and run later as a
 * no-argument function.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.MutableState

/**
 * No-argument function that forwards its nine captured values in field order to
 * `selectWorkspaceListMode`.
 */
class `NewSessionScreenKt$$ExternalSyntheticLambda2` : Function0<Any?> {
    @JvmField val `f$0`: Boolean
    @JvmField val `f$1`: List<*>
    /**
     * This String may be null and is passed on as is.
     */
    @JvmField val `f$2`: String?
    @JvmField val `f$3`: MutableState<*>
    @JvmField val `f$4`: MutableState<*>
    @JvmField val `f$5`: MutableState<*>
    @JvmField val `f$6`: MutableState<*>
    @JvmField val `f$7`: MutableState<*>
    @JvmField val `f$8`: MutableState<*>

    /**
     * Parameter position equals field index: z goes to f$0, list to f$1, s to f$2, and the six
     * states to f$3 through f$8.
     */
    constructor(z: Boolean, list: List<*>, s: String?, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, state5: MutableState<*>) {
        this.`f$0` = z
        this.`f$1` = list
        this.`f$2` = s
        this.`f$3` = state
        this.`f$4` = state1
        this.`f$5` = state2
        this.`f$6` = state3
        this.`f$7` = state4
        this.`f$8` = state5
    }

    override fun invoke(): Any? {
        return selectWorkspaceListMode(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`)
    }
}
