/*
 * Wraps a fixed set of values for a composable call. Each call supplies a new composer and changed
 * value, which go to sessionDetailScreenLambda16 together with the stored values. Its result is
 * returned unchanged.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer

import com.allevex.app.ui.designsystem.AlleVexColors

// Holds the captured values and forwards them, with the composer, to sessionDetailScreenLambda16.
class SessionDetailScreenKtExternalSyntheticLambda16(
    val shape: RoundedCornerShape,
    val colors: AlleVexColors,
    val shareScope: SessionShareScope,
    val creating: Boolean,
    val onSelectScope: Function1<*, *>,
    val onCreate: Function0<*>,
    val onCancel: Function0<*>
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, changed: Int): Any? {
        // Keep the order of sessionDetailScreenLambda16's parameters. onCreate and onCancel are
        // both Function0, so swapping them still compiles but wires the wrong button.
        return sessionDetailScreenLambda16(shape, colors, shareScope, creating, onSelectScope, onCreate, onCancel, composer, changed)
    }
}
