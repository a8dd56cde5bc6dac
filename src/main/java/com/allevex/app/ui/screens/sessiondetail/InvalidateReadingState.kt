/*
 * Suspending helper that asks the given timeline reading state to invalidate itself.
 */
package com.allevex.app.ui.screens.sessiondetail

internal suspend fun invalidateReadingState(reading: TimelineReadingState, topExposed: Boolean) {
    reading.invalidate()
}
