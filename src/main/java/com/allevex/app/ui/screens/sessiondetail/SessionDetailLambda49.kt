/*
 * Packs a set of captured display values and click handlers into a two-argument function object,
 * so a caller can invoke it with a composer and change flags later.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.AnnotatedString
import com.allevex.app.ui.designsystem.AlleVexColors

internal class SessionDetailLambda49(
    private val shape: RoundedCornerShape,
    private val colors: AlleVexColors,
    private val selected: Boolean,
    private val text: AnnotatedString,
    private val spans: Map<Any?, Any?>,
    private val color: Long,
    private val expanded: Boolean,
    private val onClick: () -> Any?,
    private val onLongClick: (() -> Any?)?,
) : (Any?, Any?) -> Any? {
  /**
   * Each call forwards the captured values to sessionDetailLambda49. Both arguments are cast
   * first, so any argument that is not a Composer and an Int makes the call throw.
   */
  override fun invoke(composer: Any?, changed: Any?): Any? = sessionDetailLambda49(shape, colors, selected, text, spans, color, expanded, onClick, onLongClick, composer as Composer, changed as Int)
}
