/*
 * Turns a list of commonmark inline nodes into an ordered list of text runs and pictures, and
 * draws one picture as a tappable image that opens a full-screen zoomable dialog.
 * splitMarkdownImages walks the nodes once. It buffers non-image nodes in a pending list and emits
 * them as one Words part when a Picture arrives or the walk ends. Link, Emphasis, StrongEmphasis
 * and Strikethrough are split recursively, and their text pieces are wrapped again in
 * ImageTextWrapper. Inline HTML is scanned with two regexes to read src and alt from img tags.
 * MarkdownImage keeps expanded and retry state per source, and raising retry re-keys the image so
 * it loads again.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.text.Html
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.SubcomposeAsyncImage
import coil3.compose.SubcomposeAsyncImageContent
import com.allevex.app.R
import com.allevex.app.ui.designsystem.LocalAAColors
import me.saket.telephoto.zoomable.coil3.ZoomableAsyncImage
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.HardLineBreak
import org.commonmark.node.HtmlInline
import org.commonmark.node.Image
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text as TextNode

/**
 * Quoted attribute values are consumed whole, so a < or > inside quotes does not end the tag. The
 * \b after img keeps a name such as imgx from matching.
 */
private val imageTag = Regex("<img\\b(?:[^<>\"']|\"[^\"]*\"|'[^']*')*>", RegexOption.IGNORE_CASE)

/**
 * Group 1 is the attribute name, and exactly one of groups 2 (double-quoted), 3 (single-quoted) or
 * 4 (unquoted) holds the value. For example, src='a.png' gives the name src and the value a.png in
 * group 3.
 */
private val htmlAttribute = Regex(
    "([^\\s=<>/]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s<>]+))"
)

/**
 * Splits inline nodes into runs of text and standalone pictures, taken from markdown images
 * and inline `<img>` tags. Wrapping inline containers are re-created around the text runs.
 */
internal fun splitMarkdownImages(
    nodes: List<Node>,
    restoreLiteral: (String) -> String = { it }
): List<MarkdownImagePart> {
    // output holds finished parts in input order, and pending collects the nodes of the text run
    // still open.
    val output = mutableListOf<MarkdownImagePart>()
    val pending = mutableListOf<Node>()

    // Emits the pending text run without leading or trailing line breaks.
    fun flushWords() {
        // A break at either edge of a run sits next to a picture or at the start or end of the
        // input, so it is removed. A run made only of breaks emits no part.
        while (pending.firstOrNull() is SoftLineBreak || pending.firstOrNull() is HardLineBreak) {
            pending.removeAt(0)
        }
        while (pending.lastOrNull() is SoftLineBreak || pending.lastOrNull() is HardLineBreak) {
            pending.removeAt(pending.lastIndex)
        }
        // toList copies the nodes before clear(), so the emitted Words part keeps them.
        if (pending.isNotEmpty()) output += MarkdownImagePart.Words(pending.toList())
        pending.clear()
    }

    // A Words part joins the open run instead of starting a new one, so text from a split
    // container merges with the text beside it. A Picture closes the open run first.
    fun addPart(part: MarkdownImagePart) {
        when (part) {
            is MarkdownImagePart.Words -> pending += part.nodes
            is MarkdownImagePart.Picture -> {
                flushWords()
                output += part
            }
        }
    }

    nodes.forEach { node ->
        when (node) {
            is Image -> addPart(
                MarkdownImagePart.Picture(
                    restoreLiteral(node.destination),
                    restoreLiteral(altText(node))
                )
            )
            is HtmlInline -> {
                // restoreLiteral runs before the scan, so tags are searched for in the restored
                // text.
                val literal = restoreLiteral(node.literal)
                // index marks the end of the text already consumed. Text between tags becomes
                // plain TextNode pieces in pending.
                var index = 0
                imageTag.findAll(literal).forEach { match ->
                    if (match.range.first > index) {
                        pending += TextNode(literal.substring(index, match.range.first))
                    }
                    // Keys are lowercased so SRC and src agree. On a repeated attribute the last
                    // one wins. Values have entities decoded, e.g. &amp; becomes &.
                    val attributes = htmlAttribute.findAll(match.value).associate {
                        val key = it.groupValues[1].lowercase()
                        // When the value is unquoted, groupValues[4] yields an empty string rather
                        // than null.
                        val value = it.groups[2]?.value ?: it.groups[3]?.value ?: it.groupValues[4]
                        key to
                            Html.fromHtml(value, 0)
                                .toString()
                    }
                    // A tag with no src still yields a Picture, but with an empty source, for
                    // which MarkdownImage's isUrl is false.
                    addPart(
                        MarkdownImagePart.Picture(
                            attributes["src"].orEmpty(),
                            attributes["alt"].orEmpty()
                        )
                    )
                    index = match.range.last + 1
                }
                // If no tag matched, the original HtmlInline node is kept unchanged. Otherwise
                // only the tail after the last tag becomes text. For example, a<img src=x>b gives
                // Text a, Picture x, Text b.
                if (index == 0) pending += node
                else if (index < literal.length) pending += TextNode(literal.substring(index))
            }
            is Link, is Emphasis, is StrongEmphasis, is Strikethrough -> {
                // If the children hold no picture, the container node itself is kept whole in
                // pending.
                val parts = splitMarkdownImages(node.childrenForImages(), restoreLiteral)
                if (parts.any { it is MarkdownImagePart.Picture }) {
                    parts.forEach { part ->
                        when (part) {
                            is MarkdownImagePart.Words -> {
                                // Each text piece gets a fresh wrapper so it keeps the container's
                                // link or styling, and strikethrough is always rebuilt with ~~.
                                // For example, a link u around "see ![i](p) here" becomes a Link u
                                // wrapping "see ", then Picture p, then a Link u wrapping " here".
                                val wrapper = when (node) {
                                    is Link -> Link(node.destination, node.title)
                                    is Emphasis -> Emphasis(node.openingDelimiter)
                                    is StrongEmphasis -> StrongEmphasis(node.openingDelimiter)
                                    else -> Strikethrough("~~")
                                }
                                addPart(
                                    MarkdownImagePart.Words(
                                        listOf(ImageTextWrapper(wrapper, part.nodes))
                                    )
                                )
                            }
                            is MarkdownImagePart.Picture -> addPart(part)
                        }
                    }
                } else pending += node
            }
            else -> pending += node
        }
    }

    // Emits whatever text follows the last picture.
    flushWords()
    return output
}

/**
 * Text and Code contribute their literals, and any other node contributes the concatenated text of
 * its children, so a childless node such as a line break gives an empty string. For example, ![a
 * *b*](x) yields ab.
 */
private fun altText(node: Node): String {
    return when (node) {
        is TextNode -> node.literal
        is Code -> node.literal
        else -> node.childrenForImages().joinToString("") { altText(it) }
    }
}

/**
 * Collects the children into a list by following next links from firstChild, giving an empty list
 * when there is none.
 */
private fun Node.childrenForImages(): List<Node> =
    generateSequence(firstChild) { it.next }.toList()

@Composable
internal fun MarkdownImage(source: String, description: String) {
    val colors = LocalAAColors.current
    // A blank description falls back to the generic image string, which is used for both the
    // accessibility text and the error panel.
    val label = description.ifBlank { stringResource(R.string.session_markdown_image) }
    // Only http, https and data:image sources are handed to the loader. Any other source gets a
    // null model, so its load fails and the error panel shows.
    val isUrl =
        source.startsWith("https://", ignoreCase = true) ||
            source.startsWith("http://", ignoreCase = true) ||
            source.startsWith("data:image/", ignoreCase = true)
    // State is remembered per source, so a new source resets the dialog flag and the retry count.
    var expanded by remember(source) { mutableStateOf(false) }
    var retry by remember(source) { mutableIntStateOf(0) }

    // Changing retry changes the key, which throws away the image subcomposition and recreates it
    // so the request runs again.
    key(source, retry) {
        SubcomposeAsyncImage(
            model = if (isUrl) source else null,
            contentDescription = label,
            modifier = Modifier.fillMaxWidth().aspectRatio(1.6f),
            loading = `ComposableSingletons$MarkdownImagesKt`.`lambda$-592398732`,
            success = {
                SubcomposeAsyncImageContent(
                    modifier = Modifier.fillMaxSize().clickable { expanded = true }
                )
            },
            error = {
                Column(
                    modifier = Modifier.fillMaxSize().background(colors.subtle),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(label, color = colors.ink)
                    Text(
                        stringResource(R.string.session_markdown_image_failed),
                        color = colors.inkSoft
                    )
                    // Retry is offered only when a real load was attempted, since a non-URL source
                    // would fail again.
                    if (isUrl) {
                        TextButton(onClick = { retry++ }, content = `ComposableSingletons$MarkdownImagesKt`.`lambda$1780924748`)
                    }
                }
            },
            contentScale = ContentScale.Fit
        )
    }

    // usePlatformDefaultWidth = false and decorFitsSystemWindows = false let the black box cover
    // the whole screen, while safeDrawingPadding keeps the content clear of system bars. The 56dp
    // vertical padding leaves room for the close button at the top end.
    if (expanded) {
        Dialog(
            onDismissRequest = { expanded = false },
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
        ) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black).safeDrawingPadding()
            ) {
                ZoomableAsyncImage(
                    model = source,
                    contentDescription = label,
                    modifier = Modifier.fillMaxSize().padding(vertical = 56.dp),
                    contentScale = ContentScale.Fit
                )
                IconButton(
                    onClick = { expanded = false },
                    modifier = Modifier.align(Alignment.TopEnd),
                    content = `ComposableSingletons$MarkdownImagesKt`.`lambda$1438960509`
                )
            }
        }
    }
}
