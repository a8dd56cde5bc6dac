/*
 * Keeps two composable lambda instances, and each renders LoginMethodsScreen with an empty
 * callback. Each one is built once through composableLambdaInstance, with the number in its field
 * name as the key and false for tracking, then cast to Function2<Composer, Int, Unit>.
 */
package com.allevex.app.ui.screens.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$AuthScreensKt` {
    internal val `lambda$-1831686540`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1831686540,
        false,
        @Composable fun() {
            LoginMethodsScreen({})
        },
    ) as Function2<Composer, Int, Unit>
    internal val `lambda$-687878150`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -687878150,
        false,
        @Composable fun() {
            LoginMethodsScreen({})
        },
    ) as Function2<Composer, Int, Unit>
}
