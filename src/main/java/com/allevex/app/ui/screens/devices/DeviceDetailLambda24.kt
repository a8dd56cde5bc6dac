/*
 * Captures the detail state, session filter, selection and row handlers as a (Composer, Int) ->
 * Unit content lambda. Invoking it hands them to deviceDetailLambda24.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.runtime.Composer
import com.allevex.app.feature.devices.DeviceDetailState

/** Extracted from DeviceDetailScreen screen composable. */
internal class DeviceDetailLambda24(
    private val state: DeviceDetailState,
    private val filter: DeviceSessionsFilter,
    private val selectMode: Boolean,
    private val selectedIds: Set<String>,
    private val isBusy: Boolean,
    private val query: String,
    private val onFilterChange: (DeviceSessionsFilter) -> Unit,
    private val onRetry: () -> Unit,
    private val onSelect: (String) -> Unit,
    private val onOpen: (String) -> Unit,
    private val onArchive: (String) -> Unit,
    private val onDelete: (String) -> Unit,
    private val onClose: (String) -> Unit,
    private val count: Int,
    private val total: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // count and total are adjacent Ints, and onSelect, onOpen, onArchive, onDelete and onClose
        // all share (String) -> Unit. The positional order must match the callee's, or the values
        // get silently swapped.
        deviceDetailLambda24(
            state, filter, selectMode, selectedIds, isBusy, query, onFilterChange, onRetry, onSelect, onOpen, onArchive, onDelete, onClose, count, total, composer, changed)
    }
}
