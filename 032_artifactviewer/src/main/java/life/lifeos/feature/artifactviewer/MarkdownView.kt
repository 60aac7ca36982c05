package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp

import life.lifeos.core.artifacts.MarkdownBlock
import life.lifeos.core.artifacts.MarkdownSpan
import life.lifeos.core.designsystem.CodeBlock
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.InlineCardShape
import life.lifeos.core.designsystem.MarkShape
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.SnippetShape
import life.lifeos.core.designsystem.textStyle

/**
 * Flat, top-to-bottom list of [MarkdownBlock]s. Spacing is *structural*: the
 * list owns the rhythm (via [gapBefore]) and a block only supplies its own
 * internal layout, so margins can never stack.
 */
@Composable
fun MarkdownList(
    blocks: List<MarkdownBlock>,
    truncated: Boolean,
) {
    // A single container lets a selection run across blocks instead of stopping at each BasicText.
    SelectionContainer(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().readableColumn(),
            contentPadding = PaddingValues(Spacing.step4),
            // Tight by default (a list); larger gaps only where the structure has weight.
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        ) {
            // Each block's top padding is added to the list's step1 spacing, so a heading sits
            // step1 + step3 below the block before it. The first block also gets its gap on top of
            // the content padding.
            items(blocks) { block ->
                MarkdownBlockView(block, Modifier.padding(top = gapBefore(block)))
            }
            if (truncated) {
                // The notice is not a MarkdownBlock, so only the list's step1 spacing separates it
                // from the last block.
                item { markdownTruncatedNote() }
            }
        }
    }
}

/**
 * Vertical margin above a block — the one place markdown rhythm is decided.
 * Headings breathe more (they're section breaks); list items pack in tight.
 */
internal fun gapBefore(block: MarkdownBlock): Dp =
    when (block) {
        is MarkdownBlock.Heading -> Spacing.step3
        is MarkdownBlock.ListItem -> Spacing.hair
        // A wrapped monospace line joins its continuation with a hairline gap
        // so cropped text (a box border, a table cell) reads as one piece.
        is MarkdownBlock.Monospace -> if (block.continued) Spacing.hair else Spacing.step2
        else -> Spacing.step2
    }

/**
 * One block's internal layout, with *no* outer margin (that's [MarkdownList]'s
 * job). Recursive containers ([MarkdownBlock.Quote]) reuse it for their children.
 */
@Composable
internal fun MarkdownBlockView(
    block: MarkdownBlock,
    modifier: Modifier,
) {
    when (block) {
        is MarkdownBlock.Heading -> Inline(block.spans, headingStyle(block.level), modifier)
        is MarkdownBlock.Paragraph -> Inline(block.spans, TextStyle.Body, modifier)
        is MarkdownBlock.ListItem -> ListRow(block, modifier)
        is MarkdownBlock.Quote -> QuoteView(block, modifier)
        is MarkdownBlock.Monospace -> MonospaceView(block, modifier)
        // The rule's vertical padding stacks on top of the step2 gap from gapBefore.
        MarkdownBlock.Rule -> Hairline(modifier.padding(vertical = Spacing.step2))
    }
}

/** Font role for a heading — level 1 is the page's largest, deeper levels step down. */
private fun headingStyle(level: Int): TextStyle =
    when (level) {
        1 -> TextStyle.Display
        2 -> TextStyle.TitleL
        // Level 4 and deeper fall through to LabelXl, as does any out-of-range level such as zero
        // or a negative number.
        3 -> TextStyle.Title
        else -> TextStyle.LabelXl
    }

@Composable
private fun Inline(
    spans: List<MarkdownSpan>,
    style: TextStyle,
    modifier: Modifier,
) {
    val palette =
        MarkdownPalette(
            link = Palette.info,
            codeBackground = Palette.surfaceMuted,
            codeFont = textStyle(TextStyle.MonoRegular).fontFamily,
        )
    val link = palette.link
    val codeBackground = palette.codeBackground
    val annotated =
        remember(spans, link, codeBackground) {
            MarkdownText.annotated(spans, palette)
        }
    BasicText(
        text = annotated,
        modifier = modifier,
        style = textStyle(style).copy(color = Palette.ink),
    )
}

@Composable
private fun ListRow(
    item: MarkdownBlock.ListItem,
    modifier: Modifier,
) {
    // Depth indents a full step-4 per level.
    Row(
        modifier = modifier.padding(start = Spacing.step4 * item.depth),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        // A minimum width keeps the text column aligned whether the marker is a bullet or a wider
        // number, up to step4.
        BasicText(
            text = item.marker,
            modifier = Modifier.widthIn(min = Spacing.step4),
            style = textStyle(TextStyle.Body).copy(color = Palette.inkSecondary),
        )
        // The weight gives the text whatever width the marker leaves, so long items wrap instead
        // of pushing the row wider.
        Inline(item.spans, TextStyle.Body, Modifier.weight(1f))
    }
}

@Composable
private fun QuoteView(
    quote: MarkdownBlock.Quote,
    modifier: Modifier,
) {
    // The intrinsic minimum height makes the row as tall as the quoted content. That lets the
    // bar's fillMaxHeight stretch to match the content instead of taking the lazy list's unbounded
    // height.
    Row(
        modifier = modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier =
                Modifier
                    .width(Spacing.step1)
                    .fillMaxHeight()
                    .background(Palette.line, MarkShape),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Children get the same gapBefore rhythm as top-level blocks, so the first child also
            // carries its gap inside the quote.
            quote.blocks.forEach { child ->
                MarkdownBlockView(child, Modifier.padding(top = gapBefore(child)))
            }
        }
    }
}

@Composable
private fun MonospaceView(
    block: MarkdownBlock.Monospace,
    modifier: Modifier,
) {
    if (block.table) {
        // One scroll over the whole table (not one per cell), so a wide table
        // pans as a single unit; lines never wrap.
        BasicText(
            text = block.lines.joinToString("\n"),
            modifier =
                modifier
                    .clip(SnippetShape)
                    .background(Palette.surfaceMuted)
                    .horizontalScroll(rememberScrollState())
                    .padding(Spacing.step3),
            style = textStyle(TextStyle.MonoRegular).copy(color = Palette.ink),
            softWrap = false,
        )
    } else {
        CodeBlock(
            code = block.lines.joinToString("\n"),
            modifier = modifier.clip(InlineCardShape),
        )
    }
}
