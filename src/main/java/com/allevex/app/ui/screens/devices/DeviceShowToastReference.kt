/*
 * Binds a coroutine scope and snackbar host into a (String, Boolean) -> Unit that passes the
 * message and error flag to deviceDetailScreenShowToast.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class DeviceShowToastReference(private val scope: CoroutineScope, private val snackbarHostState: SnackbarHostState) : (String, Boolean) -> Unit {
    override fun invoke(msg: String, isError: Boolean): Unit =
        deviceDetailScreenShowToast(scope, snackbarHostState, msg, isError)
}
