/*
 * Passes a connector id and runtime id straight to the given permission-catalog loader, returning
 * its Result without changing it.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.feature.sessions.NewSessionPermissionCatalog

internal suspend fun requestPermissionCatalog(
    onLoadPermissionCatalog: suspend (String, String) -> Result<NewSessionPermissionCatalog>,
    connectorId: String,
    runtimeId: String,
): Result<NewSessionPermissionCatalog> =
    onLoadPermissionCatalog(connectorId, runtimeId)
