package com.allevex.app

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/**
 * Compose's main dispatcher posts once and waits for that post (or frame); one that Robolectric
 * dropped when an earlier test ended with work in flight would stall every later test, so each
 * settle runs its callback.
 */
private val composeDispatch: Choreographer.FrameCallback by lazy {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
    dispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher) as Choreographer.FrameCallback
}

/** Lets queued frames, effects and main-thread work run. */
fun settle(millis: Long = 300) {
    composeDispatch.doFrame(SystemClock.uptimeMillis() * 1_000_000)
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
    // Dialogs and popups are windows of their own: after the activity's content come their roots.
    val global = Class.forName("android.view.WindowManagerGlobal").let { it.getDeclaredField("mViews").apply { isAccessible = true }.get(it.getMethod("getInstance").invoke(null)) }
    val windows = listOf(window.decorView) + (global as List<*>).filterIsInstance<View>().filter { it !== window.decorView && it.isAttachedToWindow }
    // Compose relayouts on draw, which Robolectric skips: lay out first so lazy lists hold their items.
    return windows.flatMap(::roots).onEach { it.measureAndLayoutForTest() }.flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
}

/** Settles until [text] shows; answers from the stand-in arrive on real threads. */
fun Activity.waitFor(text: String, timeoutMillis: Long = 5000) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (text !in allText()) {
        check(System.currentTimeMillis() < end) { "no \"$text\" in ${allText()}" }
        Thread.sleep(20)
        settle(50)
    }
}

fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

fun Activity.allText(): List<String> = nodes().flatMap { it.texts() }

/** Clicks the nearest clickable node holding [text]; [last] takes the last such node (e.g. in a dialog). */
fun Activity.click(text: String, last: Boolean = false) {
    val all = nodes()
    val target = if (last) all.last { text in it.texts() } else all.first { text in it.texts() }
    var node: SemanticsNode? = target
    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    requireNotNull(node) { "nothing clickable holds $text" }.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/** Types into the text field whose placeholder or label is [label]. */
fun Activity.type(label: String, value: String) {
    val field = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        .first { f ->
            fun inside(n: SemanticsNode): Boolean = n.children.any { label in it.texts() || inside(it) }
            inside(f) || generateSequence(f.parent) { it.parent }.take(3).any { p -> p.children.any { label in it.texts() } }
        }
    field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
    settle()
}

/** Runs main-thread work until [done] holds; network calls run on real threads meanwhile. */
fun waitFor(timeoutMillis: Long = 5_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        settle(100)
        Thread.sleep(20)
    }
}
