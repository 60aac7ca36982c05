/*
 * Turns one outline block into styled blocks by parsing raw text into inline spans. Quotes recurse
 * and flatten their children, and a Table may become several monospaced blocks.
 */
@file:JvmName("MarkdownOutlineKt")

package life.lifeos.core.artifacts

fun MarkdownOutline.withSpans(): List<MarkdownBlock> =
    when (this) {
        is MarkdownOutline.Heading -> listOf(MarkdownBlock.Heading(level, MarkdownInline.parse(text)))
        is MarkdownOutline.Paragraph -> listOf(MarkdownBlock.Paragraph(MarkdownInline.parse(text)))
        is MarkdownOutline.ListItem -> listOf(MarkdownBlock.ListItem(marker, depth, MarkdownInline.parse(text)))
        is MarkdownOutline.Quote -> listOf(MarkdownBlock.Quote(blocks.flatMap { it.withSpans() }))
        is MarkdownOutline.Monospace -> listOf(MarkdownBlock.Monospace(lines, table, continued))
        // A table is rendered as one or more monospaced chunks of its formatted text.
        is MarkdownOutline.Table ->
            MarkdownChunks.of(MarkdownTables.format(this)).map { (l, c) ->
                MarkdownBlock.Monospace(l, table = true, continued = c)
            }
        // Rule is a data object, so it is matched by equality without is.
        MarkdownOutline.Rule -> listOf(MarkdownBlock.Rule)
    }
