/*
 * Lets newSessionFolderBrowser serve as content that receives a ColumnScope, Composer and Int at
 * call time. The device, two nullable strings, two flags, the focus and keyboard handles, a scope,
 * a callback, a Context and ten MutableState holders are fixed when the object is built. Only the
 * contents of the MutableState holders can differ from one invoke to the next; the other fields
 * keep the same references and values.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.CoroutineScope

/**
 * Three-argument function. Invoke appends its ColumnScope, Composer and Int arguments to twenty
 * captured values and forwards all of them to `newSessionFolderBrowser`.
 */
class `NewSessionScreenKt$$ExternalSyntheticLambda24` : Function3<Any?, Any?, Any?, Any?> {
    /**
     * The device and the strings in f$1 and f$2 may be null; none of them is checked here.
     */
    @JvmField val `f$0`: AgentDevice?
    @JvmField val `f$1`: String?
    @JvmField val `f$2`: String?
    @JvmField val `f$3`: Boolean
    /**
     * f$3 and f$4 are two separate Booleans copied at construction. Swapping z and z1 at a call
     * site still compiles, so their order matters.
     */
    @JvmField val `f$4`: Boolean
    @JvmField val `f$5`: FocusManager
    @JvmField val `f$6`: SoftwareKeyboardController?
    @JvmField val `f$7`: MutableState<*>
    @JvmField val `f$8`: CoroutineScope
    @JvmField val `f$9`: MutableState<*>
    @JvmField val `f$10`: Function4<*, *, *, *, *>
    @JvmField val `f$11`: Context
    @JvmField val `f$12`: MutableState<*>
    @JvmField val `f$13`: MutableState<*>
    @JvmField val `f$14`: MutableState<*>
    @JvmField val `f$15`: MutableState<*>
    @JvmField val `f$16`: MutableState<*>
    @JvmField val `f$17`: MutableState<*>
    @JvmField val `f$18`: MutableState<*>
    @JvmField val `f$19`: MutableState<*>

    /**
     * Each parameter lands in the field whose index is its position minus one; for example, state,
     * the eighth parameter, becomes f$7.
     */
    constructor(device: AgentDevice?, s: String?, s1: String?, z: Boolean, z1: Boolean, manager: FocusManager, controller: SoftwareKeyboardController?, state: MutableState<*>, scope: CoroutineScope, state1: MutableState<*>, function: Function4<*, *, *, *, *>, context: Context, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, state5: MutableState<*>, state6: MutableState<*>, state7: MutableState<*>, state8: MutableState<*>, state9: MutableState<*>) {
        this.`f$0` = device
        this.`f$1` = s
        this.`f$2` = s1
        this.`f$3` = z
        this.`f$4` = z1
        this.`f$5` = manager
        this.`f$6` = controller
        this.`f$7` = state
        this.`f$8` = scope
        this.`f$9` = state1
        this.`f$10` = function
        this.`f$11` = context
        this.`f$12` = state2
        this.`f$13` = state3
        this.`f$14` = state4
        this.`f$15` = state5
        this.`f$16` = state6
        this.`f$17` = state7
        this.`f$18` = state8
        this.`f$19` = state9
    }

    /**
     * column, composer and changed become arguments twenty-one to twenty-three. Each cast throws
     * if its argument is null or of another type, and the throw happens before
     * newSessionFolderBrowser runs.
     */
    override fun invoke(column: Any?, composer: Any?, changed: Any?): Any? {
        return newSessionFolderBrowser(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, this.`f$15`, this.`f$16`, this.`f$17`, this.`f$18`, this.`f$19`, column as ColumnScope, composer as Composer, changed as Int)
    }
}
