/*
 * Adapts showToast into a function object taking a message and an error flag. Each call goes to
 * the one scope and snackbar host captured at construction.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

internal class ShowToastFunction(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String, Boolean) -> Unit by { message, isError ->
    showToast(
        scope = scope,
        snackbarHostState = snackbarHostState,
        message = message,
        isError = isError,
    )
}
