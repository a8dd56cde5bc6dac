/*
 * Defers a call to selectNewSessionDevice: the constructor fixes thirty-two values, and invoke
 * passes them on without adding anything. The stored set holds the device, focus and keyboard
 * handles, a coroutine scope, callbacks, a List, a Context, a runtime inventory, a preference
 * store and many MutableState holders. All of them are held by reference except the Boolean.
 * Because invoke takes no arguments, everything selectNewSessionDevice receives must be supplied
 * at construction.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.allevex.app.feature.sessions.NewSessionPreferenceStore
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.CoroutineScope

/**
 * No-argument function holding thirty-two captured values, forwarded in field order to
 * `selectNewSessionDevice`. Its field types are the same as those of
 * NewSessionScreenKt$$ExternalSyntheticLambda14 but in a different order. Values therefore cannot
 * be copied between the two by position.
 */
class `NewSessionScreenKt$$ExternalSyntheticLambda23` : Function0<Any?> {
    /**
     * Nullable; forwarded as the first argument without a null check.
     */
    @JvmField val `f$0`: AgentDevice?
    @JvmField val `f$1`: FocusManager
    /**
     * A null controller is accepted and forwarded as is.
     */
    @JvmField val `f$2`: SoftwareKeyboardController?
    @JvmField val `f$3`: CoroutineScope
    @JvmField val `f$4`: MutableState<*>
    @JvmField val `f$5`: MutableState<*>
    @JvmField val `f$6`: MutableState<*>
    @JvmField val `f$7`: MutableState<*>
    @JvmField val `f$8`: MutableState<*>
    @JvmField val `f$9`: Function4<*, *, *, *, *>
    @JvmField val `f$10`: Function1<*, *>
    @JvmField val `f$11`: Function4<*, *, *, *, *>
    /**
     * Copied at construction, so unlike the MutableState fields its value cannot change between
     * invokes.
     */
    @JvmField val `f$12`: Boolean
    @JvmField val `f$13`: Function1<*, *>
    @JvmField val `f$14`: List<*>
    @JvmField val `f$15`: Context
    @JvmField val `f$16`: MutableState<*>
    @JvmField val `f$17`: MutableState<*>
    /**
     * Held by reference and only forwarded; nothing in this class reads it.
     */
    @JvmField val `f$18`: NewSessionRuntimeInventory
    @JvmField val `f$19`: MutableState<*>
    @JvmField val `f$20`: MutableState<*>
    @JvmField val `f$21`: MutableState<*>
    @JvmField val `f$22`: MutableState<*>
    @JvmField val `f$23`: MutableState<*>
    @JvmField val `f$24`: MutableState<*>
    @JvmField val `f$25`: MutableState<*>
    @JvmField val `f$26`: MutableState<*>
    @JvmField val `f$27`: MutableState<*>
    @JvmField val `f$28`: MutableState<*>
    /**
     * The store sits at f$29 here but at f$18 in NewSessionScreenKt$$ExternalSyntheticLambda14.
     * Likewise, FocusManager is f$1 here and f$4 there, and Context is f$15 here and f$8 there.
     */
    @JvmField val `f$29`: NewSessionPreferenceStore
    @JvmField val `f$30`: MutableState<*>
    @JvmField val `f$31`: MutableState<*>

    /**
     * Parameter k is stored in field f$k: manager, the second parameter, becomes f$1, and store,
     * the thirtieth, becomes f$29. Swapping two arguments of the same type, such as two
     * MutableStates, still compiles, so call sites must keep the order exactly.
     */
    constructor(device: AgentDevice?, manager: FocusManager, controller: SoftwareKeyboardController?, scope: CoroutineScope, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, function: Function4<*, *, *, *, *>, function1: Function1<*, *>, function2: Function4<*, *, *, *, *>, z: Boolean, function3: Function1<*, *>, list: List<*>, context: Context, state5: MutableState<*>, state6: MutableState<*>, inventory: NewSessionRuntimeInventory, state7: MutableState<*>, state8: MutableState<*>, state9: MutableState<*>, state10: MutableState<*>, state11: MutableState<*>, state12: MutableState<*>, state13: MutableState<*>, state14: MutableState<*>, state15: MutableState<*>, state16: MutableState<*>, store: NewSessionPreferenceStore, state17: MutableState<*>, state18: MutableState<*>) {
        this.`f$0` = device
        this.`f$1` = manager
        this.`f$2` = controller
        this.`f$3` = scope
        this.`f$4` = state
        this.`f$5` = state1
        this.`f$6` = state2
        this.`f$7` = state3
        this.`f$8` = state4
        this.`f$9` = function
        this.`f$10` = function1
        this.`f$11` = function2
        this.`f$12` = z
        this.`f$13` = function3
        this.`f$14` = list
        this.`f$15` = context
        this.`f$16` = state5
        this.`f$17` = state6
        this.`f$18` = inventory
        this.`f$19` = state7
        this.`f$20` = state8
        this.`f$21` = state9
        this.`f$22` = state10
        this.`f$23` = state11
        this.`f$24` = state12
        this.`f$25` = state13
        this.`f$26` = state14
        this.`f$27` = state15
        this.`f$28` = state16
        this.`f$29` = store
        this.`f$30` = state17
        this.`f$31` = state18
    }

    /**
     * The value from selectNewSessionDevice is returned unchanged as Any?.
     */
    override fun invoke(): Any? {
        return selectNewSessionDevice(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, this.`f$15`, this.`f$16`, this.`f$17`, this.`f$18`, this.`f$19`, this.`f$20`, this.`f$21`, this.`f$22`, this.`f$23`, this.`f$24`, this.`f$25`, this.`f$26`, this.`f$27`, this.`f$28`, this.`f$29`, this.`f$30`, this.`f$31`)
    }
}
