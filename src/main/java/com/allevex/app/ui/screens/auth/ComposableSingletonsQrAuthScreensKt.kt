/*
 * Keeps four composable lambda instances. Two render QrWaitingScreen with an empty callback and a
 * null second argument, and two render QrLoginScreen with two empty callbacks. Each one is built
 * once when the object initializes, keyed by the number in its field name and not tracked. Each is
 * cast to Function2<Composer, Int, Unit> so callers can invoke it with a Composer and an Int.
 */
package com.allevex.app.ui.screens.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$QrAuthScreensKt` {
    internal val `lambda$-570273882`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -570273882,
        false,
        @Composable fun() {
            QrWaitingScreen({}, null)
        },
    ) as Function2<Composer, Int, Unit>
    internal val `lambda$1478497226`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1478497226,
        false,
        @Composable fun() {
            QrLoginScreen({}, {})
        },
    ) as Function2<Composer, Int, Unit>
    internal val `lambda$-1511889366`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1511889366,
        false,
        @Composable fun() {
            QrWaitingScreen({}, null)
        },
    ) as Function2<Composer, Int, Unit>
    internal val `lambda$78220678`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        78220678,
        false,
        @Composable fun() {
            QrLoginScreen({}, {})
        },
    ) as Function2<Composer, Int, Unit>
}
