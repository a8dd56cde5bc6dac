/*
 * Draws small line icons (search, back, forward, up, down, close and check) as strokes on a square
 * Compose canvas. Each public composable hands a drawing lambda to LineGlyph, which sizes the
 * canvas in dp and runs the lambda in DrawScope with the chosen color. Points are fractions of the
 * canvas width and height, so shapes scale with the icon size, but stroke widths are raw pixel
 * values and do not scale.
 */
package com.allevex.app.ui.designsystem

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * A ring centred slightly up and left, at (0.44, 0.42) of the canvas with radius 0.27 of the
 * shorter side, plus a handle toward the lower-right corner.
 */
@Composable
fun SearchGlyph(color: Color = AAColor.ink) = LineGlyph(color = color) { drawColor ->
    drawCircle(drawColor, radius = size.minDimension * .27f, center = Offset(size.width * .44f, size.height * .42f), style = Stroke(width = 3.5f))
    // The handle starts at 0.63, about 0.28 from the ring centre, so it begins just past the
    // ring's centre line.
    drawLine(drawColor, Offset(size.width * .63f, size.height * .63f), Offset(size.width * .82f, size.height * .82f), strokeWidth = 3.5f, cap = StrokeCap.Round)
}

/**
 * A chevron opening to the right, with its point at x 0.34 on the vertical middle.
 */
@Composable
fun BackGlyph(color: Color = AAColor.ink) = LineGlyph(color = color) { drawColor ->
    drawLine(drawColor, Offset(size.width * .66f, size.height * .22f), Offset(size.width * .34f, size.height * .50f), strokeWidth = 3.5f, cap = StrokeCap.Round)
    drawLine(drawColor, Offset(size.width * .34f, size.height * .50f), Offset(size.width * .66f, size.height * .78f), strokeWidth = 3.5f, cap = StrokeCap.Round)
}

/**
 * Here muted only picks the color, muted or ink, because this glyph has no color parameter.
 */
@Composable
fun UpGlyph(muted: Boolean) = LineGlyph(iconSize = 18, color = if (muted) AAColor.muted else AAColor.ink) { drawColor ->
    drawLine(drawColor, Offset(size.width * .25f, size.height * .62f), Offset(size.width * .50f, size.height * .36f), strokeWidth = 3f, cap = StrokeCap.Round)
    drawLine(drawColor, Offset(size.width * .50f, size.height * .36f), Offset(size.width * .75f, size.height * .62f), strokeWidth = 3f, cap = StrokeCap.Round)
}

@Composable
fun ForwardGlyph(color: Color = AAColor.ink) = LineGlyph(color = color) { drawColor ->
    drawLine(drawColor, Offset(size.width * .38f, size.height * .22f), Offset(size.width * .66f, size.height * .50f), strokeWidth = 3.2f, cap = StrokeCap.Round)
    drawLine(drawColor, Offset(size.width * .66f, size.height * .50f), Offset(size.width * .38f, size.height * .78f), strokeWidth = 3.2f, cap = StrokeCap.Round)
}

/**
 * The vertical mirror of UpGlyph: the point sits at y 0.64 instead of 0.36, and both arms end at y
 * 0.38.
 */
@Composable
fun DownGlyph(color: Color = AAColor.muted) = LineGlyph(iconSize = 18, color = color) { drawColor ->
    drawLine(drawColor, Offset(size.width * .25f, size.height * .38f), Offset(size.width * .50f, size.height * .64f), strokeWidth = 3f, cap = StrokeCap.Round)
    drawLine(drawColor, Offset(size.width * .50f, size.height * .64f), Offset(size.width * .75f, size.height * .38f), strokeWidth = 3f, cap = StrokeCap.Round)
}

/**
 * Both diagonals span 0.28 to 0.72 and cross at the centre; iconSize changes the canvas but not
 * the pixel stroke width.
 */
@Composable
fun CloseGlyph(color: Color = AAColor.ink, iconSize: Int = 18) = LineGlyph(iconSize = iconSize, color = color) { drawColor ->
    drawLine(drawColor, Offset(size.width * .28f, size.height * .28f), Offset(size.width * .72f, size.height * .72f), strokeWidth = 2.4f, cap = StrokeCap.Round)
    drawLine(drawColor, Offset(size.width * .72f, size.height * .28f), Offset(size.width * .28f, size.height * .72f), strokeWidth = 2.4f, cap = StrokeCap.Round)
}

/**
 * A short stroke down to the corner at (0.42, 0.70), then a longer stroke up to the upper right.
 */
@Composable
fun CheckGlyph(color: Color = AAColor.ink) = LineGlyph(iconSize = 16, color = color) { drawColor ->
    drawLine(drawColor, Offset(size.width * .22f, size.height * .52f), Offset(size.width * .42f, size.height * .70f), strokeWidth = 2.3f, cap = StrokeCap.Round)
    drawLine(drawColor, Offset(size.width * .42f, size.height * .70f), Offset(size.width * .78f, size.height * .30f), strokeWidth = 2.3f, cap = StrokeCap.Round)
}

/** Square canvas of [iconSize] dp on which [draw] paints the glyph in [color]. */
@Composable
private fun LineGlyph(iconSize: Int = 22, color: Color = AAColor.ink, draw: DrawScope.(Color) -> Unit) {
    // Passing color into draw lets each glyph use drawColor without reading its own parameter.
    Canvas(Modifier.size(iconSize.dp)) { draw(color) }
}
