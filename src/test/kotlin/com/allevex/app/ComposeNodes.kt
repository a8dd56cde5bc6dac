package com.allevex.app

import android.app.Activity
import android.content.ContextWrapper
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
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
private var testHours = 0L

/** Starts a test later on Robolectric's reset clock than the last one ended, or Compose's frame clock waits to catch up. */
fun freshClock() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(++testHours))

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
    val windows = listOf(window.decorView) + (global as List<*>).filterIsInstance<View>().filter { view ->
        view !== window.decorView && view.isAttachedToWindow && generateSequence(view.context) { (it as? ContextWrapper)?.baseContext }.any { it === this }
    }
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

/** Types into the text field whose placeholder or label (or else current text) is [label]. */
fun Activity.type(label: String, value: String) {
    val field = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        .first { f ->
            fun inside(n: SemanticsNode): Boolean = n.children.any { label in it.texts() || inside(it) }
            label in f.texts() || inside(f) || generateSequence(f.parent) { it.parent }.take(3).any { p -> p.children.any { label in it.texts() } }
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

/** Every view under [view]. */
fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** The first view of type [T] in the activity. */
inline fun <reified T : View> Activity.findView(): T? = views(window.decorView).filterIsInstance<T>().firstOrNull()

/** Holds infinite animations (spinners), which never settle under Robolectric's clock, as Compose's own test rule does. */
@OptIn(androidx.compose.ui.InternalComposeUiApi::class)
fun holdInfiniteAnimations() = androidx.compose.ui.platform.WindowRecomposerPolicy.setFactory { view ->
    view.createLifecycleAwareWindowRecomposer(object : androidx.compose.ui.platform.InfiniteAnimationPolicy {
        override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = kotlinx.coroutines.awaitCancellation()
    })
}

/** Long-presses the nearest node holding [text] that takes a long press. */
fun Activity.longClick(text: String) {
    var node: SemanticsNode? = nodes().first { text in it.texts() }
    while (node != null && node.config.getOrNull(SemanticsActions.OnLongClick) == null) node = node.parent
    requireNotNull(node) { "nothing long-clickable holds $text" }.config[SemanticsActions.OnLongClick].action!!.invoke()
    settle()
}

/** Starts ML Kit as its manifest provider does on a device, once per sandbox (the camera tests share one). */
fun startMlKit() {
    if (runCatching { com.google.mlkit.common.sdkinternal.MlKitContext.getInstance() }.isFailure) {
        org.robolectric.Robolectric.setupContentProvider(com.google.mlkit.common.internal.MlKitInitProvider::class.java)
    }
}
