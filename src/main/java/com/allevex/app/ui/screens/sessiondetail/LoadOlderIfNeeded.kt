/*
 * Triggers onLoadOlder only when near the top, more remain, and none is loading.
 */
package com.allevex.app.ui.screens.sessiondetail

internal fun loadOlderIfNeeded(
  nearTop: Boolean,
  hasMore: Boolean,
  loadingOlder: Boolean,
  onLoadOlder: () -> Unit,
) {
  if (nearTop && hasMore && !loadingOlder) {
    onLoadOlder()
  }
}
