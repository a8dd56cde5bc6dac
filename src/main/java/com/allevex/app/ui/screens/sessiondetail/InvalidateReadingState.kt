package com.allevex.app.ui.screens.sessiondetail

private suspend fun invalidateReadingState(reading: TimelineReadingState, topExposed: Boolean) {
    reading.invalidate()
}
