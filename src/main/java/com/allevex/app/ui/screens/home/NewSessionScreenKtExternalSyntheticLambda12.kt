/*
 * Defers a call to newSessionBack: building the object fixes nineteen values, and the call runs
 * only when something invokes the object, as often as it is invoked. The MutableState fields hold
 * references, so newSessionBack reads their contents as they are at call time.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Function0 that holds nineteen captured values and passes them, unchanged and in field order, to
 * `newSessionBack` each time it is invoked.
 */
class `NewSessionScreenKt$$ExternalSyntheticLambda12` : Function0<Any?> {
    @JvmField val `f$0`: Function1<*, *>
    @JvmField val `f$1`: MutableState<*>
    @JvmField val `f$2`: MutableState<*>
    @JvmField val `f$3`: FocusManager
    /**
     * The controller may be null and is passed on unchecked. The Boolean in the next field is
     * copied when the object is built, so invoke never sees a later change to the creator's value,
     * unlike the MutableState contents.
     */
    @JvmField val `f$4`: SoftwareKeyboardController?
    @JvmField val `f$5`: Boolean
    @JvmField val `f$6`: MutableState<*>
    @JvmField val `f$7`: MutableState<*>
    @JvmField val `f$8`: MutableState<*>
    @JvmField val `f$9`: MutableState<*>
    @JvmField val `f$10`: MutableState<*>
    @JvmField val `f$11`: MutableState<*>
    @JvmField val `f$12`: MutableState<*>
    @JvmField val `f$13`: MutableState<*>
    @JvmField val `f$14`: MutableState<*>
    @JvmField val `f$15`: MutableState<*>
    @JvmField val `f$16`: MutableState<*>
    @JvmField val `f$17`: MutableState<*>
    @JvmField val `f$18`: MutableState<*>

    /**
     * Parameter k is stored in field f$k, and invoke passes f$k as argument k+1. For example, z is
     * the sixth parameter, lands in f$5 and is the sixth argument to newSessionBack. Adding or
     * moving a value means changing the constructor, the field and the call together.
     */
    constructor(function: Function1<*, *>, state: MutableState<*>, state1: MutableState<*>, manager: FocusManager, controller: SoftwareKeyboardController?, z: Boolean, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, state5: MutableState<*>, state6: MutableState<*>, state7: MutableState<*>, state8: MutableState<*>, state9: MutableState<*>, state10: MutableState<*>, state11: MutableState<*>, state12: MutableState<*>, state13: MutableState<*>, state14: MutableState<*>) {
        this.`f$0` = function
        this.`f$1` = state
        this.`f$2` = state1
        this.`f$3` = manager
        this.`f$4` = controller
        this.`f$5` = z
        this.`f$6` = state2
        this.`f$7` = state3
        this.`f$8` = state4
        this.`f$9` = state5
        this.`f$10` = state6
        this.`f$11` = state7
        this.`f$12` = state8
        this.`f$13` = state9
        this.`f$14` = state10
        this.`f$15` = state11
        this.`f$16` = state12
        this.`f$17` = state13
        this.`f$18` = state14
    }

    override fun invoke(): Any? {
        return newSessionBack(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, this.`f$15`, this.`f$16`, this.`f$17`, this.`f$18`)
    }
}
