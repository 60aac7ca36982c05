/*
 * Turns a list of parsed markup blocks into Compose UI for a message. MessageTextView fetches the
 * colors once and passes them to MarkupBlocks, which walks the list, adds the gap before each
 * block and dispatches each block by type to its renderer. A quote calls MarkupBlocks again with
 * secondary ink, so nested blocks follow the same path. Inline runs become annotated text that is
 * cached per runs and colors.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.MarkShape
import life.lifeos.core.designsystem.textStyle
import life.lifeos.feature.conversation.logic.MarkupBlock
import life.lifeos.feature.conversation.logic.MarkupRun

@Composable
fun MessageTextView(blocks: List<MarkupBlock>, copyCode: Boolean = true) {
    // The colors are computed once here and passed down unchanged, except where a quote swaps in
    // its own ink.
    val colors = markupColors()
    Column {
        MarkupBlocks(blocks, colors, copyCode)
    }
}

/** Lays out the blocks, with a type-dependent gap before every block but the first. */
@Composable
private fun MarkupBlocks(blocks: List<MarkupBlock>, colors: MarkupColors, copyCode: Boolean) {
    blocks.forEachIndexed { index, block ->
        val top = if (index == 0) Modifier else Modifier.padding(top = gapBefore(block))
        MarkupBlockView(block, colors, top, copyCode)
    }
}

/**
 * The gap depends on the incoming block only, so a heading always gets the widest gap (step3) and
 * an item the narrowest (step1), which keeps consecutive list items tight.
 */
fun gapBefore(block: MarkupBlock): Dp = when (block) {
    is MarkupBlock.Heading -> Spacing.step3
    is MarkupBlock.Item -> Spacing.step1
    else -> Spacing.step2
}

@Composable
private fun MarkupBlockView(
    block: MarkupBlock,
    colors: MarkupColors,
    modifier: Modifier,
    copyCode: Boolean,
) {
    when (block) {
        is MarkupBlock.Paragraph -> Runs(block.runs, TextStyle.BodyL, colors, modifier)
        is MarkupBlock.Heading ->
            Runs(block.runs, if (block.level == 1) TextStyle.TitleL else TextStyle.Title, colors, modifier)
        is MarkupBlock.Item -> ItemView(block, colors, modifier)
        is MarkupBlock.Quote -> QuoteView(block, colors, modifier, copyCode)
        is MarkupBlock.Code -> CodeBlockView(block.code, modifier, copyCode)
        is MarkupBlock.Table -> MarkupTableView(block, colors, modifier)
        // The rule gets step1 of padding above and below, on top of the gap from gapBefore.
        MarkupBlock.Rule -> Hairline(modifier.padding(vertical = Spacing.step1))
    }
}

@Composable
private fun Runs(
    runs: List<MarkupRun>,
    style: TextStyle,
    colors: MarkupColors,
    modifier: Modifier = Modifier,
) {
    // The annotated string is rebuilt only when the runs or the colors change.
    val text = remember(runs, colors) { MarkupText.annotated(runs, colors) }
    BasicText(text, modifier, textStyle(style).copy(color = colors.ink))
}

/** Item row indented by depth: marker with a minimum width, then the text. */
@Composable
private fun ItemView(item: MarkupBlock.Item, colors: MarkupColors, modifier: Modifier) {
    // The indent grows linearly with depth, so depth 2 gives a start padding of two times step4.
    Row(
        modifier = modifier.padding(start = Spacing.step4 * item.depth),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        BasicText(
            text = item.marker,
            modifier = Modifier.widthIn(min = Spacing.step3),
            style = textStyle(TextStyle.BodyL).copy(color = Palette.inkSecondary),
        )
        // A weight without fill lets long text wrap inside the remaining width without stretching
        // short text.
        Runs(item.runs, TextStyle.BodyL, colors, Modifier.weight(1f, fill = false))
    }
}

/** Vertical rule beside the nested blocks, which are drawn in secondary ink. */
@Composable
private fun QuoteView(quote: MarkupBlock.Quote, colors: MarkupColors, modifier: Modifier, copyCode: Boolean) {
    // The minimum intrinsic height gives the row a bounded height, so the bar's fillMaxHeight
    // matches the nested content.
    Row(modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(Spacing.step3)) {
        Box(
            Modifier
                .width(Spacing.step1)
                .fillMaxHeight()
                .background(Palette.lineStrong, MarkShape),
        )
        Column(Modifier.weight(1f, fill = false)) {
            // The copyCode setting passes through, so code inside quotes behaves the same as
            // top-level code.
            MarkupBlocks(quote.blocks, colors.copy(ink = Palette.inkSecondary), copyCode)
        }
    }
}
