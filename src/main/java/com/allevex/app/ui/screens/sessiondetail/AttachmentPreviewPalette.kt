/*
 * Groups the colors for the preview background, action buttons, thumbnails, selection border and
 * fallback text.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.ui.graphics.Color

internal data class AttachmentPreviewPalette(
    val background: Color,
    val actionSurface: Color,
    val actionContent: Color,
    val thumbnailSurface: Color,
    val selectionBorder: Color,
    val fallbackText: Color,
)
