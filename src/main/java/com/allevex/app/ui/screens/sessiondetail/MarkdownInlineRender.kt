/*
 * Pairs styled text with the inline content map whose keys its inline placeholders refer to, as
 * Compose text takes them.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.ui.text.AnnotatedString

internal data class MarkdownInlineRender(
    val text: AnnotatedString,
    val inlineContent: Map<String, InlineTextContent>,
)
