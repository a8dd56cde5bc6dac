/*
 * Holds a session id, coroutine scope, mutable state, controller and Android context as a
 * no-argument function object.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessiondetail.SessionDetailController
import kotlinx.coroutines.CoroutineScope

internal class SessionDetailLambda6(
    private val sessionId: String,
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val controller: SessionDetailController,
    private val context: Context,
) : () -> Any? {
  /**
   * Each call passes the values captured at construction to sessionDetailLambda6 and returns its
   * result.
   */
  override fun invoke(): Any? = sessionDetailLambda6(sessionId, scope, state, controller, context)
}
