/*
 * Runs the supplied suspending clear action directly and adds nothing of its own.
 */
package com.allevex.app.ui.screens.sessiondetail

internal suspend fun clearTerminal(
    onClear: suspend () -> Unit,
) = onClear()
