/*
 * Refreshes one session's runtime state, capabilities and notices, plus its model and permission
 * catalogs when they are already held, and folds the results into a copy of the given state. All
 * requests start together as async children of the caller's scope and are then awaited one by one
 * in a fixed order. Each result updates the single working value, so later steps see earlier
 * changes. A failed request does not throw out of run; it keeps that domain's earlier data and
 * records a user message on it.
 */
package com.allevex.app.feature.sessiondetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class RefreshRuntimeLiveDomainsBlock(
    private val current: SessionDetailState,
    private val controller: SessionDetailController,
    private val auth: SessionDetailController.ApiAuth,
    private val sessionId: String,
) {
    suspend fun run(scope: CoroutineScope): SessionDetailState {
        var working = current
        // async starts each request at once; because the first await comes only after every
        // launch, the up to five requests overlap.
        val runtimeDeferred = scope.async { runtimeStateRequest(controller, auth, sessionId) }
        val capabilitiesDeferred = scope.async { liveCapabilitiesRequest(controller, auth, sessionId) }
        val noticesDeferred = scope.async { runtimeNoticesRequest(controller, auth, sessionId) }
        // Catalogs are only refreshed when they have already been loaded once.
        val modelDeferred = if (current.catalogs.model != null) {
            scope.async { liveModelCatalogRequest(controller, auth, sessionId) }
        } else {
            null
        }
        val permissionDeferred = if (current.catalogs.permission != null) {
            scope.async { runtimePermissionCatalogRequest(controller, auth, sessionId) }
        } else {
            null
        }

        // The await order fixes the order in which results are applied. A runtime failure keeps
        // the previous runtime values and only sets errorMessage.
        runtimeDeferred.await()
            .onSuccess { response -> working = applyRuntimeObservation(working, response.state.toSessionRuntimeState(response.serverTime)) }
            .onFailure { failure ->
                working = working.copy(
                    runtime = working.runtime.copy(errorMessage = controller.userMessage(failure)),
                )
            }
        capabilitiesDeferred.await()
            .onSuccess { response -> working = applyCapabilitiesObservation(working, response.capabilitySet.toEffectiveCapabilities(connectorId = response.connectorId, serverTime = response.serverTime)) }
            .onFailure { failure -> working = working.copy(capabilities = controller.afterReadFailure(working.capabilities, failure)) }
        noticesDeferred.await()
            .onSuccess { response -> working = applyNoticeObservation(working, response.notices, response.serverTime, true) }
            .onFailure { failure ->
                working = working.copy(
                    notices = working.notices.copy(
                        errorMessage = controller.userMessage(failure),
                    ),
                )
            }
        modelDeferred?.await()
            ?.onSuccess { catalog ->
                val existing = working.catalogs.model
                // A fetched catalog replaces the held one only if its revision is not lower. For
                // example, with revision 7 held, a response at 6 is dropped and 7 stays, while a
                // response at 7 replaces it and clears the loading, stale and error flags.
                if (existing == null || catalog.revision >= existing.revision) {
                    working = working.copy(catalogs = working.catalogs.copy(model = catalog, modelLoading = false, modelStale = false, modelError = null))
                }
            }
            ?.onFailure { failure ->
                working = working.copy(catalogs = working.catalogs.copy(modelLoading = false, modelError = controller.userMessage(failure), modelStale = working.catalogs.model != null))
            }
        permissionDeferred?.await()
            ?.onSuccess { catalog ->
                val existing = working.catalogs.permission
                if (existing == null || catalog.revision >= existing.revision) {
                    working = working.copy(catalogs = working.catalogs.copy(permission = catalog, permissionLoading = false, permissionStale = false, permissionError = null))
                }
            }
            ?.onFailure { failure ->
                working = working.copy(catalogs = working.catalogs.copy(permissionLoading = false, permissionError = controller.userMessage(failure), permissionStale = working.catalogs.permission != null))
            }
        // The caller receives a state built from the state passed in, not from any changes made
        // elsewhere during the requests.
        return working
    }
}
