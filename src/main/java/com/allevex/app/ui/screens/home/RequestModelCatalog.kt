/*
 * Forwards a connector id and runtime id to the given model-catalog loader and returns its Result
 * unchanged.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.feature.sessions.NewSessionModelCatalog

internal suspend fun requestModelCatalog(
    onLoadModelCatalog: suspend (String, String) -> Result<NewSessionModelCatalog>,
    connectorId: String,
    runtimeId: String,
): Result<NewSessionModelCatalog> =
    onLoadModelCatalog(connectorId, runtimeId)
