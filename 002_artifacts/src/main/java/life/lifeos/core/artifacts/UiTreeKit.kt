package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.GlyphTile
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.InlineCardShape
import life.lifeos.core.designsystem.LocalGroundFill
import life.lifeos.core.designsystem.icons.IconName

/**
 * Structure chrome: a soft surface painted by the `"tone"`. Under `accent` it takes the
 * soft accent fill and a hairline accent border.
 */
@Composable
fun PanelView(
    scope: UiScope,
    node: UiNode,
    modifier: Modifier,
) {
    val tone = node.string("tone")
    val highlighted = UiTone.of(tone) == UiTone.Accent
    // Accent always wins with the soft accent fill; otherwise the tone's KitTone surface is used,
    // and an unknown or absent tone falls back to nestedFill.
    val surface = if (highlighted) Palette.accentSoft else KitTone.of(tone)?.surface ?: nestedFill

    Column(
        modifier =
            modifier
                .testTag("ui-tree-panel")
                .background(surface, InlineCardShape)
                .then(if (highlighted) Modifier.border(Spacing.hair, Palette.accent, InlineCardShape) else Modifier)
                .padding(Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // This panel's surface becomes the ground fill for its children.
        CompositionLocalProvider(LocalGroundFill provides surface) {
            // Keying by id keeps each child's composition state attached to it when siblings are
            // reordered.
            scope.tree.children(node).forEach { child ->
                key(child.id) { UiNodeView(scope, child, stretched(child)) }
            }
        }
    }
}

/**
 * Side-by-side columns. They share row height (`IntrinsicSize.Min`); at large text every
 * column is stacked one per row, so two paragraphs never split into narrow columns.
 */
@Composable
fun ColumnsView(
    scope: UiScope,
    node: UiNode,
    modifier: Modifier,
) {
    val cols = scope.tree.children(node)
    // A font scale of 1.6 or more puts every column on its own row, overriding the Stat pairing.
    val stacked = LocalDensity.current.fontScale >= LARGE_FONT
    // A row made only of Stat cells is laid out two per row.
    val allStats = cols.isNotEmpty() && cols.all { it.type == "Stat" }
    // coerceAtLeast keeps the chunk size at 1 or more, since chunked rejects 0; with no columns
    // the loop simply draws no rows.
    val perRow =
        when {
            stacked -> 1
            allStats -> STATS_PER_ROW
            else -> cols.size.coerceAtLeast(1)
        }

    Column(modifier = modifier.testTag("ui-tree-columns"), verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        // Five Stat cells give rows of 2, 2 and 1, and the last row gets one spacer.
        cols.chunked(perRow).forEach { pair ->
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
                verticalAlignment = Alignment.Top,
            ) {
                // Keying by id keeps each column's state with that column when the row's contents
                // shift.
                pair.forEach { col ->
                    key(col.id) {
                        // Each column takes an equal share of the row and its full height.
                        Box(
                            modifier = Modifier.weight(1f).fillMaxHeight().testTag("ui-tree-column"),
                        ) {
                            UiNodeView(scope, col, filled(col))
                        }
                    }
                }
                // Pad a short last row so its columns keep the width of full rows.
                repeat(perRow - pair.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** A registry glyph; an unknown id draws nothing. `"size": 40` draws the glyph on a [GlyphTile]. */
@Composable
fun IconView(
    node: UiNode,
    modifier: Modifier,
) {
    // The lookup runs first, so an unknown or missing name emits no semantics, tag or layout at
    // all.
    val icon = UiTreeCatalog.icons[node.string("name")] ?: return
    // remember(label) keeps the same semantics lambda across recompositions until the label
    // changes.
    val describedModifier =
        node.string("label")?.let { label ->
            modifier.semantics(properties = remember(label) { { contentDescription = label } })
        } ?: modifier
    val described = describedModifier.testTag("ui-tree-icon")
    val tone = node.string("tone")
    // Only size 40 takes the tile; any other value, including none, goes through glyphSize.
    if (node.number("size") == TILE) {
        // Without a tone the tile glyph takes the secondary ink.
        GlyphTile(icon, described, if (tone == null) Palette.inkSecondary else iconInk(tone))
    } else {
        // A missing tone here resolves through iconInk, unlike the tile branch.
        LifeOSIcon(icon, described, glyphSize(node.number("size")), iconInk(tone))
    }
}

/** Resolves the author's `"tone"` to an ink, preferring [KitTone]'s ink and falling back to [UiTone]'s. */
@Composable
private fun iconInk(tone: String?): Color = KitTone.of(tone)?.ink ?: UiTone.of(tone).ink

/**
 * Sizes 16, 20 and 48 map to named metrics; null or any other value, such as 24, gets the default
 * icon size.
 */
private fun glyphSize(raw: Int?): Dp =
    when (raw) {
        LINE -> Metrics.iconSizeCompact
        MARK -> Metrics.iconSizeSm
        PANEL -> Metrics.iconSizeXl
        else -> Metrics.iconSize
    }

private const val STATS_PER_ROW = 2
private const val LARGE_FONT = 1.6f

// Icon sizes named by the `"size"` prop.
private const val MARK = 16
private const val LINE = 20
private const val TILE = 40
private const val PANEL = 48

/** Blocks fill their whole column cell; other nodes keep their natural size. */
private fun filled(node: UiNode): Modifier = if (node.type in BLOCKS) Modifier.fillMaxSize() else Modifier

/** Blocks stretch across a full-width slot; other nodes keep their natural size. */
fun stretched(node: UiNode): Modifier = if (node.type in BLOCKS) Modifier.fillMaxWidth() else Modifier
