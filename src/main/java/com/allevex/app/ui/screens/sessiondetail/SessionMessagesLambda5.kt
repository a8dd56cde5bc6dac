package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import kotlin.jvm.functions.Function2

/**
 * Forwards text styling to MarkdownText. color is a Long, and weight and family may be null. The
 * four dirty Ints pass through untouched and in order.
 */
class SessionMessagesLambda5(
  val text: String,
  val bold: Boolean,
  val italic: Boolean,
  val color: Long,
  val modifier: Modifier,
  val fontSize: TextUnit,
  val weight: FontWeight?,
  val family: FontFamily?,
  val dirty: Int,
  val dirty1: Int,
  val dirty2: Int,
  val dirty3: Int,
) : Function2<Composer?, Int, Unit> {
  override fun invoke(
    composer: Composer?,
    changed: Int,
  ) {
    MarkdownText(
        text,
        bold,
        italic,
        color,
        modifier,
        fontSize,
        weight,
        family,
        dirty,
        dirty1,
        dirty2,
        dirty3,
        composer,
        changed,
    )
  }
}
