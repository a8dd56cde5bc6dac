/*
 * Wraps newSessionDevicePill as a function of a Composer and an Int change value. Thirty-two
 * values are fixed when the object is made, and each invoke places its own two arguments after
 * them. The fields mix focus and keyboard handles, a coroutine scope, a Context, several
 * callbacks, a runtime inventory, a preference store and many MutableState holders. The object
 * keeps them only to hand them on.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.allevex.app.feature.sessions.NewSessionPreferenceStore
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.CoroutineScope

/**
 * Two-argument function that holds thirty-two captured values. It forwards them to
 * `newSessionDevicePill`, followed by its own two arguments.
 */
class `NewSessionScreenKt$$ExternalSyntheticLambda14` : Function2<Any?, Any?, Any?> {
    /**
     * The device may be null; it is stored and forwarded without a check.
     */
    @JvmField val `f$0`: AgentDevice?
    @JvmField val `f$1`: MutableState<*>
    @JvmField val `f$2`: MutableState<*>
    @JvmField val `f$3`: MutableState<*>
    @JvmField val `f$4`: FocusManager
    /**
     * A null controller is accepted. The scope in the next field is only held: nothing in this
     * class launches work in it or cancels it.
     */
    @JvmField val `f$5`: SoftwareKeyboardController?
    @JvmField val `f$6`: CoroutineScope
    @JvmField val `f$7`: Function4<*, *, *, *, *>
    /**
     * Holding the Context here keeps it reachable for as long as this object is reachable.
     */
    @JvmField val `f$8`: Context
    @JvmField val `f$9`: Function1<*, *>
    @JvmField val `f$10`: Function4<*, *, *, *, *>
    @JvmField val `f$11`: MutableState<*>
    @JvmField val `f$12`: MutableState<*>
    @JvmField val `f$13`: MutableState<*>
    @JvmField val `f$14`: MutableState<*>
    @JvmField val `f$15`: MutableState<*>
    @JvmField val `f$16`: NewSessionRuntimeInventory
    @JvmField val `f$17`: MutableState<*>
    @JvmField val `f$18`: NewSessionPreferenceStore
    @JvmField val `f$19`: Boolean
    @JvmField val `f$20`: Function1<*, *>
    @JvmField val `f$21`: MutableState<*>
    /**
     * The List is held by reference, not copied, so newSessionDevicePill sees whatever the list
     * contains at call time.
     */
    @JvmField val `f$22`: List<*>
    @JvmField val `f$23`: MutableState<*>
    @JvmField val `f$24`: MutableState<*>
    @JvmField val `f$25`: MutableState<*>
    @JvmField val `f$26`: MutableState<*>
    @JvmField val `f$27`: MutableState<*>
    @JvmField val `f$28`: MutableState<*>
    @JvmField val `f$29`: MutableState<*>
    @JvmField val `f$30`: MutableState<*>
    @JvmField val `f$31`: MutableState<*>

    /**
     * Parameter order follows field numbering. device is f$0, store (the nineteenth parameter) is
     * f$18, and state18 is f$31.
     */
    constructor(device: AgentDevice?, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, manager: FocusManager, controller: SoftwareKeyboardController?, scope: CoroutineScope, function: Function4<*, *, *, *, *>, context: Context, function1: Function1<*, *>, function2: Function4<*, *, *, *, *>, state3: MutableState<*>, state4: MutableState<*>, state5: MutableState<*>, state6: MutableState<*>, state7: MutableState<*>, inventory: NewSessionRuntimeInventory, state8: MutableState<*>, store: NewSessionPreferenceStore, z: Boolean, function3: Function1<*, *>, state9: MutableState<*>, list: List<*>, state10: MutableState<*>, state11: MutableState<*>, state12: MutableState<*>, state13: MutableState<*>, state14: MutableState<*>, state15: MutableState<*>, state16: MutableState<*>, state17: MutableState<*>, state18: MutableState<*>) {
        this.`f$0` = device
        this.`f$1` = state
        this.`f$2` = state1
        this.`f$3` = state2
        this.`f$4` = manager
        this.`f$5` = controller
        this.`f$6` = scope
        this.`f$7` = function
        this.`f$8` = context
        this.`f$9` = function1
        this.`f$10` = function2
        this.`f$11` = state3
        this.`f$12` = state4
        this.`f$13` = state5
        this.`f$14` = state6
        this.`f$15` = state7
        this.`f$16` = inventory
        this.`f$17` = state8
        this.`f$18` = store
        this.`f$19` = z
        this.`f$20` = function3
        this.`f$21` = state9
        this.`f$22` = list
        this.`f$23` = state10
        this.`f$24` = state11
        this.`f$25` = state12
        this.`f$26` = state13
        this.`f$27` = state14
        this.`f$28` = state15
        this.`f$29` = state16
        this.`f$30` = state17
        this.`f$31` = state18
    }

    /**
     * composer becomes the thirty-third argument and changed the thirty-fourth. Either cast throws
     * if its argument is null or of another type. The result of newSessionDevicePill is returned
     * as Any?.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return newSessionDevicePill(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, this.`f$15`, this.`f$16`, this.`f$17`, this.`f$18`, this.`f$19`, this.`f$20`, this.`f$21`, this.`f$22`, this.`f$23`, this.`f$24`, this.`f$25`, this.`f$26`, this.`f$27`, this.`f$28`, this.`f$29`, this.`f$30`, this.`f$31`, composer as Composer, changed as Int)
    }
}
