/*
 * Pairs a connector id with the runtime type entries listed under it.
 */
package com.allevex.app.api

data class RemoteRuntimeTypeList(
    val connectorId: String,
    val runtimeTypes: List<RemoteRuntimeType>,
)
