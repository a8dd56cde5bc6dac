/*
 * Holds twenty-two values for a later call to runNewSessionScreen, then completes that call with
 * the Composer and change value that invoke receives. Besides a SessionsState, a Map, four
 * nullable strings, two flags and three Ints, most fields are callbacks taking zero to four
 * arguments. They are kept only to be forwarded.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composer
import com.allevex.app.feature.sessions.SessionsState

/**
 * Two-argument function that forwards twenty-two captured values, then its Composer and Int
 * arguments, to `runNewSessionScreen`.
 * NewSessionScreenKt$$ExternalSyntheticLambda27 has identical fields but calls a different target,
 * so the two are not interchangeable.
 */
class `NewSessionScreenKt$$ExternalSyntheticLambda25` : Function2<Any?, Any?, Any?> {
    /**
     * The Function1 to Function4 fields are star-projected, so this class could not call them with
     * real arguments; it only passes them on.
     */
    @JvmField val `f$0`: Function1<*, *>
    @JvmField val `f$1`: SessionsState
    /**
     * The Map is held by reference. If the underlying map is mutable, runNewSessionScreen sees its
     * entries as they are at call time.
     */
    @JvmField val `f$2`: Map<*, *>
    @JvmField val `f$3`: String?
    @JvmField val `f$4`: String?
    @JvmField val `f$5`: String?
    @JvmField val `f$6`: Function1<*, *>
    @JvmField val `f$7`: Function4<*, *, *, *, *>
    @JvmField val `f$8`: Function2<*, *, *>
    @JvmField val `f$9`: Function3<*, *, *, *>
    @JvmField val `f$10`: Function4<*, *, *, *, *>
    @JvmField val `f$11`: Function3<*, *, *, *>
    @JvmField val `f$12`: Function3<*, *, *, *>
    @JvmField val `f$13`: Function1<*, *>
    @JvmField val `f$14`: Function0<*>
    @JvmField val `f$15`: Boolean
    @JvmField val `f$16`: String?
    @JvmField val `f$17`: Boolean
    @JvmField val `f$18`: Function4<*, *, *, *, *>
    /**
     * The three Ints are copied at construction. Because i, i1 and i2 are adjacent and share a
     * type, a mix-up at the call site is not caught by the compiler.
     */
    @JvmField val `f$19`: Int
    @JvmField val `f$20`: Int
    @JvmField val `f$21`: Int

    constructor(function: Function1<*, *>, state: SessionsState, map: Map<*, *>, s: String?, s1: String?, s2: String?, function1: Function1<*, *>, function2: Function4<*, *, *, *, *>, function3: Function2<*, *, *>, function4: Function3<*, *, *, *>, function5: Function4<*, *, *, *, *>, function6: Function3<*, *, *, *>, function7: Function3<*, *, *, *>, function8: Function1<*, *>, function9: Function0<*>, z: Boolean, s3: String?, z1: Boolean, function10: Function4<*, *, *, *, *>, i: Int, i1: Int, i2: Int) {
        this.`f$0` = function
        this.`f$1` = state
        this.`f$2` = map
        this.`f$3` = s
        this.`f$4` = s1
        this.`f$5` = s2
        this.`f$6` = function1
        this.`f$7` = function2
        this.`f$8` = function3
        this.`f$9` = function4
        this.`f$10` = function5
        this.`f$11` = function6
        this.`f$12` = function7
        this.`f$13` = function8
        this.`f$14` = function9
        this.`f$15` = z
        this.`f$16` = s3
        this.`f$17` = z1
        this.`f$18` = function10
        this.`f$19` = i
        this.`f$20` = i1
        this.`f$21` = i2
    }

    /**
     * composer becomes the twenty-third argument and changed the twenty-fourth. A null or wrongly
     * typed value makes the cast throw before runNewSessionScreen runs.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return runNewSessionScreen(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, this.`f$15`, this.`f$16`, this.`f$17`, this.`f$18`, this.`f$19`, this.`f$20`, this.`f$21`, composer as Composer, changed as Int)
    }
}
