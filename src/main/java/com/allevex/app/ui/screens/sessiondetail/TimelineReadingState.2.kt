package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * A null default means no reading state is tracked, and every call below uses state?. so regions
 * outside a provider are ignored.
 */
val LocalTimelineReading = staticCompositionLocalOf<TimelineReadingState?> { null }
val LocalReadingMessage = staticCompositionLocalOf { "" }
val LocalReadingPart = staticCompositionLocalOf { "body" }

@Composable
fun ReadingMessage(
    id: String,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(
        LocalReadingMessage provides id,
        LocalReadingPart provides "body"
    ) {
        Column(Modifier.fillMaxWidth().readingRegion("message:$id")) {
            content()
        }
    }
}

fun Modifier.readingRegion(key: String): Modifier = composed {
    val state = LocalTimelineReading.current
    val owner = LocalReadingMessage.current
    // Keyed on state and key, so a change of either removes the old key from the state that
    // registered it.
    DisposableEffect(state, key) {
        onDispose { state?.remove(key) }
    }
    onGloballyPositioned { state?.observe(key, owner, it) }
}

/**
 * 为当前消息的文本段注册阅读锚点，离开组合时移除。
 */
@Composable
fun ReadingTextAnchor(text: String): ReadingTextRegistration {
    val state = LocalTimelineReading.current
    val owner = LocalReadingMessage.current
    val part = LocalReadingPart.current
    // For owner "m1" this gives "text:m1:body". Outside ReadingMessage the owner is "", so such
    // anchors all share "text::body".
    val key = "text:$owner:$part"
    val registration = remember(state, key) { ReadingTextRegistration(state, key, owner) }
    // Set on every recomposition so the remembered registration always holds the latest text.
    registration.text = text
    DisposableEffect(registration) {
        onDispose { state?.remove(key) }
    }
    return registration
}

/** A text part of a message; its layout is reported to the reading state with the current text. */
class ReadingTextRegistration(private val state: TimelineReadingState?, private val key: String, private val owner: String) {
    var text: String = ""

    fun observe(coordinates: androidx.compose.ui.layout.LayoutCoordinates, layout: androidx.compose.ui.text.TextLayoutResult) =
        state?.observe(key, owner, coordinates, layout, text)
}
