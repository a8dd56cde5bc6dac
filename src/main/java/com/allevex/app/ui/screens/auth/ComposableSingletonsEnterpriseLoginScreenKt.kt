/*
 * Keeps two composable lambda instances, and each renders EnterpriseLoginScreen with an empty
 * callback. Both are built once when the object initializes, keyed by the number in their field
 * names and not tracked, then cast to Function2<Composer, Int, Unit>.
 */
package com.allevex.app.ui.screens.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$EnterpriseLoginScreenKt` {
    internal val `lambda$-2016368364`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -2016368364,
        false,
        @Composable fun() {
            EnterpriseLoginScreen({})
        },
    ) as Function2<Composer, Int, Unit>
    internal val `lambda$-164796336`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -164796336,
        false,
        @Composable fun() {
            EnterpriseLoginScreen({})
        },
    ) as Function2<Composer, Int, Unit>
}
