/*
 * Renders message text as Compose UI from markdown with strikethrough, code, lists, quotes, links,
 * images and LaTeX formulas. Formulas are first replaced by indexed tokens, and the rest is parsed
 * with commonmark; the resulting blocks are walked into composables. Inline runs are built into
 * one AnnotatedString by InlineRenderer, where each token becomes an inline LaTeX picture. Code,
 * HTML, link targets and image sources pass through restoreMath, so tokens there show their
 * original source. jlatexmath is initialised once, together with three cancel macros, before the
 * first formula is drawn.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import com.allevex.app.ui.designsystem.AlleVexColors
import com.allevex.app.ui.designsystem.LocalAAColors
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.ThematicBreak
import org.commonmark.parser.Parser
import org.scilab.forge.jlatexmath.MacroInfo
import org.scilab.forge.jlatexmath.TeXFormula
import org.scilab.forge.jlatexmath.TeXParser
import ru.noties.jlatexmath.JLatexMathAndroid
import ru.noties.jlatexmath.JLatexMathDrawable
import org.commonmark.node.Text as TextNode

/** Opens a link that is not a URL (a path in the session's workspace); the screen provides it. */
val LocalMarkdownFileOpener = staticCompositionLocalOf<((String) -> Unit)?> { null }

/**
 * One shared parser with the strikethrough extension, used both for rendering and for finding file
 * links.
 */
private val markdownParser: Parser = Parser.builder().extensions(listOf(StrikethroughExtension.create())).build()

/** $$…$$ and \[…\] are display formulas; \(…\) and $…$ inline ones ($5 and $10 stay text). */
private val mathPattern = Regex("""\$\$([\s\S]+?)\$\$|\\\[([\s\S]+?)\\\]|\\\(([\s\S]+?)\\\)|(?<![\\$])\$(?![\s$])([^$\n]+?)(?<!\s)\$(?!\d)""")
/**
 * Matches one token: the formula's index in the span list between two marker characters.
 */
private val mathToken = Regex("\uE000(\\d+)\uE001")

/**
 * source is the full match with its delimiters, kept to restore text. latex is the trimmed inside,
 * and display is true only for the $$ and \[ forms.
 */
private class MathSpan(val source: String, val latex: String, val display: Boolean)

/** Formulas are swapped for tokens before parsing, so markdown escapes and emphasis leave them alone. */
private fun protectMath(text: String): Pair<String, List<MathSpan>> {
    val spans = mutableListOf<MathSpan>()
    // Tokens are numbered by position: the first formula in the text becomes index 0, the second
    // index 1, and so on, matching the list order.
    val source = mathPattern.replace(text) { match ->
        val groups = match.groupValues
        // Exactly one of the four groups holds the formula, and it is the first non-empty one. For
        // "$x^2$", groups 1 to 3 are empty and group 4 is "x^2", so the span is inline.
        val latex = groups.drop(1).first { it.isNotEmpty() }
        spans += MathSpan(match.value, latex.trim(), groups[1].isNotEmpty() || groups[2].isNotEmpty())
        "\uE000${spans.size - 1}\uE001"
    }
    return source to spans
}

/**
 * Puts each token's original source back, delimiters included. The list must come from the same
 * text, since an index outside it would throw.
 */
private fun restoreMath(text: String, math: List<MathSpan>): String = mathToken.replace(text) { math[it.groupValues[1].toInt()].source }

/**
 * Set once jlatexmath is initialised and the cancel macros are registered; read and written only
 * inside the synchronized latexDrawable.
 */
private var latexReady = false

/** A drawable of the formula, or null when it does not parse. \cancel, \bcancel and \xcancel are registered on first use. */
@Synchronized
private fun latexDrawable(context: Context, latex: String, textSize: Float, color: Int): JLatexMathDrawable? {
    if (!latexReady) {
        JLatexMathAndroid.init(context)
        // Each macro takes one argument and wraps the parsed formula of that argument in a
        // CancelAtom with its mode.
        mapOf("cancel" to CancelMode.Slash, "bcancel" to CancelMode.Backslash, "xcancel" to CancelMode.Cross).forEach { (name, mode) ->
            MacroInfo.Commands[name] = object : MacroInfo(1) {
                override fun invoke(tp: TeXParser, args: Array<String>): Any = CancelAtom(TeXFormula(args[1]).root, mode)
            }
        }
        latexReady = true
    }
    // Any parse or build failure gives null, which callers turn into the formula's source text.
    return runCatching { JLatexMathDrawable.builder(latex).textSize(textSize).color(color).build() }.getOrNull()
}

@Composable
private fun LatexImage(drawable: JLatexMathDrawable, modifier: Modifier) {
    Canvas(modifier) {
        // Bounds are the intrinsic size, so the drawable paints at its own pixel size from the
        // canvas origin.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawIntoCanvas { drawable.draw(it.nativeCanvas) }
    }
}

/** Bridge for SessionMessagesLambda5: composes [MarkdownText] with the caller's composer. */
internal fun MarkdownText(
    text: String, bold: Boolean, italic: Boolean, color: Long, modifier: Modifier, fontSize: TextUnit,
    weight: FontWeight?, family: FontFamily?, dirty: Int, dirty1: Int, dirty2: Int, dirty3: Int, composer: Composer?, changed: Int,
) {
    // The packed colour Long is reinterpreted as the Color's ULong value. Bold overrides weight;
    // italic sets italic and otherwise leaves the style unset.
    val content: @Composable () -> Unit = {
        MarkdownText(text, Color(color.toULong()), modifier, fontSize, if (bold) FontWeight.Bold else weight, if (italic) FontStyle.Italic else null, family)
    }
    @Suppress("UNCHECKED_CAST")
    (content as (Composer?, Int) -> Unit)(composer, 0)
}

/** The workspace paths [text] links to, the links [MarkdownText] hands to [LocalMarkdownFileOpener]. */
internal fun markdownFileLinks(text: String): List<String> {
    val paths = mutableListOf<String>()
    markdownParser.parse(text).accept(object : AbstractVisitor() {
        override fun visit(link: Link) {
            // Same test as the renderer's links: no "://" and no mailto: prefix. For
            // "[notes](docs/a.md)" next to a link whose target has a scheme, only "docs/a.md" is
            // returned.
            if ("://" !in link.destination && !link.destination.startsWith("mailto:")) paths += link.destination
        }
    })
    return paths
}

/** Agent or user text as markdown (with ~~strikethrough~~), pictures, code and LaTeX formulas. */
@Composable
fun MarkdownText(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontStyle: FontStyle? = null,
    fontFamily: FontFamily? = null,
) {
    // Keyed on text, so the protect-and-parse pass only repeats when the text changes.
    val (document, math) = remember(text) { protectMath(text).let { (source, math) -> markdownParser.parse(source) to math } }
    val style = LocalTextStyle.current.merge(
        TextStyle(color = color, fontSize = if (fontSize.isSpecified) fontSize else 15.sp, fontWeight = fontWeight, fontStyle = fontStyle, fontFamily = fontFamily),
    )
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) { MarkdownBlocks(document, math, style) }
}

/**
 * Snapshot of the direct children in order, following each node's next sibling.
 */
private fun Node.children(): List<Node> = generateSequence(firstChild) { it.next }.toList()

@Composable
private fun MarkdownBlocks(parent: Node, math: List<MathSpan>, style: TextStyle) {
    parent.children().forEach { MarkdownBlock(it, math, style) }
}

@Composable
private fun MarkdownBlock(node: Node, math: List<MathSpan>, style: TextStyle) {
    val colors = LocalAAColors.current
    // Headings are bold and scaled by level: with 15 sp text, level 1 is 21 sp, level 2 is 18.75
    // sp, and level 3 and below are 16.5 sp. An HTML block shows its trimmed markup as plain text.
    // Nodes not listed, such as list items, render their children as blocks.
    when (node) {
        is Paragraph -> MarkdownInlines(node.children(), math, style)
        is Heading -> MarkdownInlines(
            node.children(), math,
            style.copy(fontWeight = FontWeight.Bold, fontSize = style.fontSize * when (node.level) { 1 -> 1.4f; 2 -> 1.25f; else -> 1.1f }),
        )
        is FencedCodeBlock -> CodeBlock(restoreMath(node.literal, math), style, colors)
        is IndentedCodeBlock -> CodeBlock(restoreMath(node.literal, math), style, colors)
        is BulletList, is OrderedList -> Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // An ordered list starting at 3 numbers its items 3., 4., and so on; a missing start
            // number counts from 1.
            val start = (node as? OrderedList)?.markerStartNumber ?: 1
            node.children().forEachIndexed { index, item ->
                Row {
                    Text(if (node is OrderedList) "${start + index}." else "•", style = style, modifier = Modifier.padding(end = 6.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) { MarkdownBlocks(item, math, style) }
                }
            }
        }
        is BlockQuote -> Row(Modifier.height(IntrinsicSize.Min)) {
            // The row is sized to the quote's intrinsic height, so the bar's fillMaxHeight matches
            // the quoted text.
            Box(Modifier.width(3.dp).fillMaxHeight().background(colors.border))
            Column(Modifier.padding(start = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Quoted text uses the softer ink colour, passed down to nested blocks.
                MarkdownBlocks(node, math, style.copy(color = colors.inkSoft))
            }
        }
        is ThematicBreak -> HorizontalDivider(color = colors.border)
        is HtmlBlock -> MarkdownInlines(listOf(HtmlInline().apply { literal = node.literal.trim() }), math, style)
        else -> MarkdownBlocks(node, math, style)
    }
}

@Composable
private fun CodeBlock(code: String, style: TextStyle, colors: AlleVexColors) {
    // Turning off soft wrap and adding a horizontal scroll keeps long code lines intact. The
    // trailing newline a fenced block keeps is trimmed, and the font is 90% of the body size.
    Text(
        code.trimEnd('\n'),
        style = style.copy(fontFamily = FontFamily.Monospace, fontSize = style.fontSize * 0.9f),
        softWrap = false,
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(colors.subtle)
            .horizontalScroll(rememberScrollState()).padding(10.dp),
    )
}

/** A paragraph's inlines: pictures stand alone, a lone display formula is centred, the rest is one text. */
@Composable
private fun MarkdownInlines(nodes: List<Node>, math: List<MathSpan>, style: TextStyle) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val colors = LocalAAColors.current
    val openFile = LocalMarkdownFileOpener.current
    // Images are split out by splitMarkdownImages, which is given restoreMath to restore tokens in
    // image sources.
    splitMarkdownImages(nodes) { restoreMath(it, math) }.forEach { part ->
        when (part) {
            is MarkdownImagePart.Picture -> MarkdownImage(part.source, part.description)
            is MarkdownImagePart.Words -> {
                // A part counts as a display formula only when it is one text node whose trimmed
                // literal is exactly one token, and that span is display. Display formulas mixed
                // with words render inline.
                val display = (part.nodes.singleOrNull() as? TextNode)?.literal?.trim()
                    ?.let { mathToken.matchEntire(it) }?.let { math[it.groupValues[1].toInt()] }?.takeIf { it.display }
                // Display formulas are drawn at 1.15 times the text size in pixels. If parsing
                // fails, the part falls back to the inline renderer.
                val drawable = display?.let { latexDrawable(context, it.latex, with(density) { style.fontSize.toPx() } * 1.15f, style.color.toArgb()) }
                if (drawable != null) {
                    // Wide formulas scroll sideways instead of being clipped.
                    Box(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), contentAlignment = Alignment.Center) {
                        LatexImage(drawable, with(density) { Modifier.size(drawable.intrinsicWidth.toDp(), drawable.intrinsicHeight.toDp()) })
                    }
                } else {
                    // Cached per part, style and colours. A new InlineRenderer is used each time
                    // because its builder only appends.
                    val render = remember(part, style, colors) { InlineRenderer(math, context, density, style, colors, openFile).render(part.nodes) }
                    Text(render.text, style = style, inlineContent = render.inlineContent)
                }
            }
        }
    }
}

/**
 * Builds one AnnotatedString and the inline content map for a run of inline nodes; an instance is
 * meant for one render call.
 */
private class InlineRenderer(
    private val math: List<MathSpan>,
    private val context: Context,
    private val density: Density,
    private val style: TextStyle,
    private val colors: AlleVexColors,
    private val openFile: ((String) -> Unit)?,
) {
    private val out = AnnotatedString.Builder()
    /**
     * Inline pictures by id; the map's size gives the next id.
     */
    private val inline = mutableMapOf<String, InlineTextContent>()

    fun render(nodes: List<Node>): MarkdownInlineRender {
        nodes.forEach(::add)
        return MarkdownInlineRender(out.toAnnotatedString(), inline)
    }

    private fun add(node: Node) {
        // Code spans and raw HTML are appended literally after restoring tokens, so formulas
        // inside them stay source text rather than pictures.
        when (node) {
            is TextNode -> text(node.literal)
            is Code -> out.withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = colors.subtle)) { append(restoreMath(node.literal, math)) }
            is SoftLineBreak, is HardLineBreak -> out.append('\n')
            is HtmlInline -> out.append(restoreMath(node.literal, math))
            is ImageTextWrapper -> styled(node.styleNode, node.content)
            else -> styled(node, node.children())
        }
    }

    private fun styled(node: Node, children: List<Node>) {
        when (node) {
            is Emphasis -> out.withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { children.forEach(::add) }
            is StrongEmphasis -> out.withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { children.forEach(::add) }
            is Strikethrough -> out.withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) { children.forEach(::add) }
            is Link -> {
                val destination = restoreMath(node.destination, math)
                val linkStyle = TextLinkStyles(SpanStyle(color = colors.primaryAction, textDecoration = TextDecoration.Underline))
                // Destinations with "://" or a mailto: prefix open as URLs. Anything else is
                // treated as a workspace path and handed to the screen's opener; with no opener
                // provided, a tap does nothing.
                val annotation = if ("://" in destination || destination.startsWith("mailto:")) LinkAnnotation.Url(destination, linkStyle)
                else LinkAnnotation.Clickable(destination, linkStyle) { openFile?.invoke(destination) }
                out.withLink(annotation) { children.forEach(::add) }
            }
            else -> children.forEach(::add)
        }
    }

    /** Plain text with its formula tokens turned into inline pictures (their source when they don't parse). */
    private fun text(literal: String) {
        // Tracks the end of the previous token, so the text between tokens is copied unchanged.
        var index = 0
        mathToken.findAll(literal).forEach { match ->
            out.append(literal.substring(index, match.range.first))
            val span = math[match.groupValues[1].toInt()]
            val drawable = latexDrawable(context, span.latex, with(density) { style.fontSize.toPx() }, style.color.toArgb())
            // A formula that does not parse is shown as its source, delimiters included.
            if (drawable == null) {
                out.append(span.source)
            } else {
                // Ids run math0, math1 and so on, in the order pictures are added to this
                // renderer.
                val id = "math${inline.size}"
                // The source is the alternate text, used where the inline content cannot be shown.
                out.appendInlineContent(id, span.source)
                // The placeholder takes the drawable's pixel size converted to sp and is centred
                // on the text line.
                inline[id] = InlineTextContent(
                    with(density) { Placeholder(drawable.intrinsicWidth.toSp(), drawable.intrinsicHeight.toSp(), PlaceholderVerticalAlign.TextCenter) },
                ) { LatexImage(drawable, Modifier.fillMaxSize()) }
            }
            // For a literal "a " followed by a token and " b", "a " is copied and the picture
            // placed. The index then moves past the token, so " b" is appended after the loop.
            index = match.range.last + 1
        }
        out.append(literal.substring(index))
    }
}
