/*
 * Converts parsed markup into Compose annotated strings. The entry points annotated and joined
 * feed private append overloads. The block overload picks a base style for each block kind, the
 * list overload walks runs, and the run overload merges nested emphasis into the style it
 * inherits. Links and handles become clickable URL annotations through link.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import life.lifeos.feature.conversation.logic.MarkupBlock
import life.lifeos.feature.conversation.logic.MarkupRun
import life.lifeos.feature.conversation.model.LinkOpener

/** Builds styled annotated strings from markup runs and blocks. */
object MarkupText {
    fun annotated(runs: List<MarkupRun>, colors: MarkupColors): AnnotatedString = buildAnnotatedString {
        append(runs, colors, SpanStyle())
    }

    /**
     * Blocks are separated by a single newline, with none before the first or after the last, so
     * an empty list yields an empty string.
     */
    fun joined(blocks: List<MarkupBlock>, colors: MarkupColors): AnnotatedString = buildAnnotatedString {
        blocks.forEachIndexed { index, block ->
            if (index > 0) append("\n")
            append(block, colors)
        }
    }

    /**
     * Quote children are appended back to back with no separator or extra styling, and code blocks
     * skip run styling entirely.
     */
    private fun AnnotatedString.Builder.append(block: MarkupBlock, colors: MarkupColors) {
        when (block) {
            is MarkupBlock.Paragraph -> append(block.runs, colors, SpanStyle())
            is MarkupBlock.Heading -> append(block.runs, colors, SpanStyle(fontWeight = FontWeight.Bold))
            is MarkupBlock.Item -> append(block.runs, colors, SpanStyle())
            is MarkupBlock.Quote -> block.blocks.forEach { child -> append(child, colors) }
            is MarkupBlock.Code -> append(block.code)
            is MarkupBlock.Table -> {
                // Header row first (bold), then body rows; cells separated by " | ".
                (listOf(block.header) + block.rows).forEachIndexed { index, row ->
                    if (index > 0) append("\n")
                    // For example, header [A, B] and one row [1, 2] give "A | B\n1 | 2", with A
                    // and B in bold.
                    row.forEachIndexed { cellIndex, cell ->
                        if (cellIndex > 0) append(" | ")
                        append(cell, colors, if (index == 0) SpanStyle(fontWeight = FontWeight.Bold) else SpanStyle())
                    }
                }
            }
            // A rule adds no text, but joined still writes the newlines around it.
            MarkupBlock.Rule -> Unit
        }
    }

    private fun AnnotatedString.Builder.append(runs: List<MarkupRun>, colors: MarkupColors, style: SpanStyle) {
        runs.forEach { append(it, colors, style) }
    }

    /**
     * The style passed in is inherited from enclosing runs, and each wrapper merges its own
     * attributes on top. So Bold around Italic around Text renders both bold and italic.
     */
    private fun AnnotatedString.Builder.append(run: MarkupRun, colors: MarkupColors, style: SpanStyle) {
        when (run) {
            is MarkupRun.Text -> withStyle(style) { append(run.text) }
            is MarkupRun.Link -> link(
                run.url, run.label,
                style.merge(SpanStyle(color = colors.link, textDecoration = TextDecoration.Underline)),
            )
            is MarkupRun.Bold -> append(run.runs, colors, style.merge(SpanStyle(fontWeight = FontWeight.Bold)))
            is MarkupRun.Italic -> append(run.runs, colors, style.merge(SpanStyle(fontStyle = FontStyle.Italic)))
            is MarkupRun.Code -> withStyle(style.merge(SpanStyle(fontFamily = colors.codeFont, background = colors.codeBackground))) {
                append(run.text)
            }
            is MarkupRun.Handle -> link(
                LinkOpener.handleUrl(run.handle), "@${run.handle}",
                style.merge(SpanStyle(color = colors.handle)),
            )
            is MarkupRun.Mention -> withStyle(style.merge(SpanStyle(color = colors.mention, fontWeight = FontWeight.Bold))) {
                // Mentions are styled text only and, unlike handles, carry no link.
                append(run.text)
            }
        }
    }

    private fun AnnotatedString.Builder.link(url: String, label: String, style: SpanStyle) {
        // The style is passed through TextLinkStyles, so the link annotation applies it rather
        // than a separate span.
        withLink(LinkAnnotation.Url(url, TextLinkStyles(style = style))) { append(label) }
    }
}
