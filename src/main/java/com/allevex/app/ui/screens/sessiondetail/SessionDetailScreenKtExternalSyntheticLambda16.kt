package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer

import com.allevex.app.ui.designsystem.AlleVexColors

// Holds the captured values and forwards them, with the composer, to sessionDetailScreenLambda16.
class SessionDetailScreenKtExternalSyntheticLambda16(
    val shape: RoundedCornerShape,
    val colors: AlleVexColors,
    val shareScope: SessionShareScope,
    val flag: Boolean,
    val callback: Function1<*, *>,
    val action1: Function0<*>,
    val action2: Function0<*>
) : Function2<Composer, Int, Any?> {

    /**
     * The composer and changed bits from the caller go last, after every captured value, matching
     * the parameter order of sessionDetailScreenLambda16.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return sessionDetailScreenLambda16(shape, colors, shareScope, flag, callback, action1, action2, composer, changed)
    }
}
