package com.allevex.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets queued frames, effects and main-thread work run. */
fun settle(millis: Long = 300) {
    repeat((millis / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
}

/** Every semantics node of the activity's Compose content. */
fun Activity.nodes(): List<SemanticsNode> {
    fun roots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
    fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
    val windows = listOf(window.decorView) + org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
    return windows.flatMap(::roots).flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
}

/** Settles until [condition] holds, for up to five seconds. */
fun waitUntil(condition: () -> Boolean) {
    repeat(50) { if (condition()) return; Thread.sleep(50); settle(100) }
    check(condition()) { "condition not met" }
}

/** Long-presses the nearest node holding [text] that takes a long press. */
fun Activity.longClick(text: String) {
    var node: SemanticsNode? = nodes().first { text in it.texts() }
    while (node != null && node.config.getOrNull(SemanticsActions.OnLongClick) == null) node = node.parent
    requireNotNull(node) { "nothing long-clickable holds $text" }.config[SemanticsActions.OnLongClick].action!!.invoke()
    settle()
}

fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

fun Activity.allText(): List<String> = nodes().flatMap { it.texts() }

/** Clicks the nearest clickable node holding [text]. */
fun Activity.click(text: String) {
    val all = nodes()
    val target = all.first { text in it.texts() }
    var node: SemanticsNode? = target
    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    requireNotNull(node) { "nothing clickable holds $text" }.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/** Types into the text field whose placeholder or label is [label]. */
fun Activity.type(label: String, value: String) {
    val field = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        .first { f -> generateSequence(f.parent) { it.parent }.take(3).any { p -> p.children.any { label in it.texts() } } }
    field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
    settle()
}
