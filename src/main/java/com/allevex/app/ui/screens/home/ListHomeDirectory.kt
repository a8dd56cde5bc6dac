/*
 * Passes the device id, "~" and "." to the supplied lister and returns its Result unchanged.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.feature.sessions.NewSessionDirectory
import kotlin.Result

internal suspend fun listHomeDirectory(
    onListDirectory: suspend (String, String, String) -> Result<NewSessionDirectory>,
    deviceId: String,
): Result<NewSessionDirectory> = onListDirectory(deviceId, "~", ".")
