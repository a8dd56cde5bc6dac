/*
 * Packs a column body into a Function3 over ColumnScope, Composer and an Int. invoke hands the
 * captured back, official-login, self-host, host-choice and server-URL callbacks, the colors and
 * the possibly null current host choice to webLoginColumnContent.
 */
package com.allevex.app.ui.screens.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

import com.allevex.app.feature.auth.WebLoginState
import com.allevex.app.ui.designsystem.AlleVexColors

internal class WebLoginScreenLambda6(
    private val onBack: () -> Unit,
    private val hostChoice: WebLoginState.HostChoice?,
    private val colors: AlleVexColors,
    private val onOfficialLogin: () -> Unit,
    private val onSelfHost: () -> Unit,
    private val onHostChoiceSelected: (WebLoginState.HostChoice) -> Unit,
    private val onServerUrlChange: (String) -> Unit,
) : Function3<ColumnScope, Composer, Int, Unit> {
  /**
   * The scope, composer and changed Int are passed through unchanged, after the captured values.
   */
  override fun invoke(
    scope: ColumnScope,
    composer: Composer,
    changed: Int,
  ) = webLoginColumnContent(onBack, hostChoice, colors, onOfficialLogin, onSelfHost,
      onHostChoiceSelected, onServerUrlChange, scope, composer,
      changed)
}
