/*
 * Renders individual UI tree nodes (headings, text, bullet lists, tags, callouts and separators)
 * as Compose text built from design-system styles. Each renderer reads its fields from the UiNode
 * and runs text through host.inline with a base colour, so inline formatting and plain text share
 * one ink. Each view adds a "ui-tree-*" test tag. Optional string fields that are missing or
 * unrecognised fall back to a default style or tone.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CollectionInfo
import androidx.compose.ui.semantics.CollectionItemInfo
import androidx.compose.ui.semantics.collectionInfo
import androidx.compose.ui.semantics.collectionItemInfo
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.Callout
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.PillShape
import life.lifeos.core.designsystem.textStyle

/**
 * Marker used for unordered list items; ordered lists use the item's number instead.
 */
private const val BULLET = "•"

/** Renders a heading node; `level` picks the text style. */
@Composable
internal fun HeadingView(host: UiTreeHost, node: UiNode, modifier: Modifier) {
    val level = node.number("level")
    // Level 1 maps to TitleL and 3 to LabelXl; any other value, such as 2, falls to Title.
    val style = when (level) {
        1 -> TextStyle.TitleL
        3 -> TextStyle.LabelXl
        else -> TextStyle.Title
    }
    BasicText(
        text = host.inline(node.text("text"), Palette.ink),
        modifier = modifier.testTag("ui-tree-heading").headingNode(),
        style = textStyle(style).copy(color = Palette.ink)
    )
}

/** Renders a text node: `text` plus an optional `size`/`tone`. */
@Composable
internal fun TextView(host: UiTreeHost, node: UiNode, modifier: Modifier) {
    // An unknown or missing size falls to BodyL.
    val style = when (node.string("size")) {
        "display" -> TextStyle.Display
        "label" -> TextStyle.Label
        "caption" -> TextStyle.CaptionRegular
        else -> TextStyle.BodyL
    }
    // The tone is resolved once so the inline spans and the base style get the same ink colour.
    val tone = UiTone.of(node.string("tone"))
    BasicText(
        text = host.inline(node.text("text"), tone.ink),
        modifier = modifier.testTag("ui-tree-text").semantics(mergeDescendants = true) {},
        style = textStyle(style).copy(color = tone.ink)
    )
}

/** Renders a bullet list. The column reports its item count as collection info. */
@Composable
internal fun BulletsView(host: UiTreeHost, node: UiNode, modifier: Modifier) {
    val items = node.strings("items")
    val ordered = node.flag("ordered")
    Column(
        modifier = modifier.testTag("ui-tree-bullets").semantics {
            // The row count equals the number of items in one column, so an empty list reports
            // zero rows and draws no children.
            collectionInfo = CollectionInfo(rowCount = items.size, columnCount = 1)
        },
        verticalArrangement = Arrangement.spacedBy(Spacing.step1)
    ) {
        items.forEachIndexed { index, item ->
            Row(
                modifier = Modifier.semantics(mergeDescendants = true) {
                    // The arguments are row index, row span, column index and column span, so each
                    // row is a one-cell entry at its list position.
                    collectionItemInfo = CollectionItemInfo(index, 1, 0, 1)
                },
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2)
            ) {
                // Numbering is one-based: index 0 shows "1.".
                val marker = if (ordered) "${index + 1}." else BULLET
                BasicText(
                    text = marker,
                    modifier = Modifier.widthIn(min = Spacing.step3),
                    style = textStyle(TextStyle.BodyL).copy(color = Palette.inkSecondary)
                )
                BasicText(
                    text = host.inline(item, Palette.ink),
                    modifier = Modifier.weight(weight = 1f, fill = false),
                    style = textStyle(TextStyle.BodyL).copy(color = Palette.ink)
                )
            }
        }
    }
}

/** Renders a tag as a compact, tone-filled pill. */
@Composable
internal fun TagView(host: UiTreeHost, node: UiNode, modifier: Modifier) {
    // The tone supplies both the pill's fill and the text ink.
    val tone = UiTone.of(node.string("tone"))
    BasicText(
        text = host.inline(node.text("text"), tone.ink),
        modifier = modifier
            .testTag("ui-tree-tag")
            .background(tone.fill, PillShape)
            .padding(horizontal = Spacing.step2, vertical = Spacing.xs4),
        style = textStyle(TextStyle.Label).copy(color = tone.ink)
    )
}

/** Renders a callout node as the shared [Callout]. */
@Composable
internal fun CalloutView(host: UiTreeHost, node: UiNode, modifier: Modifier) {
    // The title is formatted only when present; otherwise Callout receives null.
    val title = node.string("title")?.let { host.inline(it, Palette.ink) }
    Callout(
        text = host.inline(node.text("text"), Palette.ink),
        testId = "ui-tree-callout",
        modifier = modifier,
        title = title,
        tone = calloutTone(node.string("tone"))
    )
}

/** Renders a separator as the shared [Hairline]. */
@Composable
internal fun SeparatorView(modifier: Modifier) {
    Hairline(
        modifier = modifier.testTag("ui-tree-separator").padding(vertical = Spacing.step1)
    )
}

/** Marks the node as a heading, merging its descendants. */
internal fun Modifier.headingNode(): Modifier = semantics(mergeDescendants = true) { heading() }
