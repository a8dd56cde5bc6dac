/*
 * Snapshot of notices, server time, load flags, error text and event counter; defaults mean empty
 * and unloaded.
 */
package com.allevex.app.feature.sessiondetail

data class RuntimeNotices(
    val notices: List<RuntimeNotice> = emptyList(),
    val serverTime: String? = null,
    val isLoaded: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val eventSequence: Long = 0L,
)
