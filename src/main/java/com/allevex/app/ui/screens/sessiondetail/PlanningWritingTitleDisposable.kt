/*
 * Returned from a DisposableEffect, it detaches the given lifecycle observer from its owner when
 * the effect is disposed.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class PlanningWritingTitleDisposable(
  private val owner: LifecycleOwner,
  private val observer: LifecycleEventObserver
) : DisposableEffectResult {
  override fun dispose() {
    owner.lifecycle.removeObserver(observer)
  }
}
