/*
 * Shows a one-line label that ellipsizes when it is too wide, but scrolls left once to reveal its
 * end while it is selected. The full text is measured off-screen and compared with the container
 * width from layout to get the overflow distance. A launched effect animates an offset, and a
 * graphics layer applies it as a horizontal shift of the text.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

@Composable
fun WorkspaceMarqueeText(
    text: String,
    selected: Boolean,
    style: TextStyle,
) {
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    // Measure and draw the text left-to-right regardless of the surrounding layout direction.
    val ltrStyle = style.copy(textDirection = TextDirection.Ltr)
    // Measured with the same LTR style, single line and no wrapping as the drawn Text, so the
    // width matches what is rendered.
    val textWidthPx = remember(text, ltrStyle, measurer, density) {
        measurer.measure(
            text = text,
            style = ltrStyle,
            maxLines = 1,
            softWrap = false,
        ).size.width
    }
    var containerWidthPx by remember { mutableIntStateOf(0) }
    // Overflow in pixels: a 300 px text in a 200 px box gives 100, and text that fits gives 0.
    val distancePx = (textWidthPx - containerWidthPx).coerceAtLeast(0).toFloat()
    val offsetAnimation = remember { Animatable(0f) }

    LaunchedEffect(text, selected, distancePx, density) {
        // Every key change restarts from offset 0, so the text always begins at its start.
        offsetAnimation.snapTo(0f)
        // containerWidthPx stays 0 until the first layout, so nothing animates before the box size
        // is known.
        if (selected && distancePx > 0f && containerWidthPx > 0) {
            val coroutineDurationScale = coroutineContext[MotionDurationScale]?.scaleFactor ?: 1f
            // A scale of 0 means animations are turned off, so the text stays at its start.
            if (coroutineDurationScale == 0f) return@LaunchedEffect
            delay(350L)
            // Speed is 30 ms per dp, so 100 px at density 2 is 50 dp and takes 1500 ms, with a
            // minimum of 1 ms.
            offsetAnimation.animateTo(
                targetValue = distancePx,
                animationSpec = tween(
                    durationMillis = ((distancePx / density.density) * 30f)
                        .roundToInt()
                        .coerceAtLeast(1),
                    easing = LinearEasing,
                ),
            )
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clipToBounds()
            .onSizeChanged { containerWidthPx = it.width },
    ) {
        Text(
            text = text,
            modifier = if (selected && distancePx > 0f) {
                // The unbounded width lets the Text lay out at its full width past the clipped
                // box, and the layer shifts it without a new layout.
                Modifier
                    .wrapContentWidth(
                        align = Alignment.Start,
                        unbounded = true,
                    )
                    .graphicsLayer { translationX = -offsetAnimation.value }
            } else {
                Modifier
            },
            style = ltrStyle,
            maxLines = 1,
            softWrap = false,
            overflow = if (selected && distancePx > 0f) {
                // Clipping instead of an ellipsis keeps the revealed end of the text visible.
                TextOverflow.Clip
            } else {
                TextOverflow.Ellipsis
            },
        )
    }
}
