/*
 * Captures a snapshot of session-list values and handlers as a (Composer, Int) -> Unit content
 * lambda. Invoking it renders through deviceDetailLambda23 using those captured values, not live
 * ones.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.runtime.Composer

/** Extracted from DeviceDetailScreen screen composable. */
internal class DeviceDetailLambda23(
    private val showArchived: Boolean,
    private val isLoading: Boolean,
    private val count: Int,
    private val filter: DeviceSessionsFilter,
    private val sessions: List<DeviceAgentSession>,
    private val selectedIds: Set<String>,
    private val selectMode: Boolean,
    private val onFilterChange: (DeviceSessionsFilter) -> Unit,
    private val onSelect: (String) -> Unit,
    private val query: String,
    private val onArchive: (String) -> Unit,
    private val onRefresh: (String) -> Unit,
    private val onToggle: (Boolean) -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The Composer and changed flags from the call go last, after the captured values in
        // constructor order.
        deviceDetailLambda23(
            showArchived, isLoading, count, filter, sessions, selectedIds, selectMode, onFilterChange, onSelect, query, onArchive, onRefresh, onToggle, composer, changed)
    }
}
