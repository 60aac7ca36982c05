package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.icons.IconName

/**
 * The one composer: answer rows that sit above it (plates) and the action
 * row below them.
 *
 * Without a [backdrop] the frame is drawn on the surface or canvas colour.
 * With one, a bottom fade sized to the measured frame is laid out behind it,
 * and the frame is placed at the bottom of the combined height.
 *
 * Fewer plates is always a shorter composer — never empty space.
 */
@Composable
fun ComposerFrame(
    backdrop: Backdrop?,
    modifier: Modifier = Modifier,
    plates: @Composable ColumnScope.() -> Unit = {},
    row: @Composable RowScope.() -> Unit,
) {
    // Without a backdrop there is no fade to size, so the column is drawn directly on a solid
    // colour.
    if (backdrop == null) {
        ComposerColumn(plates, row, modifier.background(
            if (LocalOnSurface.current) Palette.surface else Palette.canvas,
        ))
        return
    }
    SubcomposeLayout(modifier = modifier) { constraints ->
        val looseWidth = constraints.copy(minHeight = 0)
        // The frame is subcomposed and measured first, because the fade's height comes from the
        // frame's measured height.
        val frameContent = subcompose(ComposerSlot.Frame) {
            ComposerColumn(plates, row, Modifier)
        }
        val frames = frameContent.map { it.measure(looseWidth) }
        // With no frame content, the width falls back to the minimum allowed width and the height
        // falls back to 0.
        val width = frames.maxOfOrNull { it.width } ?: constraints.minWidth
        val height = frames.maxOfOrNull { it.height } ?: 0
        val fades = subcompose(ComposerSlot.Fade) {
            // Height tracks the measured frame; the fade is an overlay and
            // does not push the frame.
            EdgeFade(FadeEdge.Bottom, height.toDp(), backdrop)
        }.map { it.measure(Constraints.fixedWidth(width)) }
        val fadeHeight = fades.maxOfOrNull { it.height } ?: 0
        // The fade may be taller than the frame. For example, a 120 px frame under a 160 px fade
        // is placed at y = 40, so it sits at the bottom.
        val totalHeight = maxOf(height, fadeHeight)
        layout(width, totalHeight) {
            // The fades are placed before the frame, so they are drawn behind it.
            fades.forEach { it.place(0, 0) }
            frames.forEach { it.place(0, totalHeight - height) }
        }
    }
}

/** Plates stacked ABOVE the row — the composer's answer space. */
@Composable
fun ComposerPlateStack(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Same step as the frame's rows — the plates ARE the
    // composer's answer block.
    GapStack(Spacing.step2, modifier, content)
}

/**
 * A glyph button for the composer's action row. When it is enabled and
 * [menu] is not empty, it also opens that menu.
 */
@Composable
fun ComposerButton(
    icon: IconName,
    action: ChatAction,
    modifier: Modifier = Modifier,
    accent: Boolean = false,
    enabled: Boolean = true,
    menu: List<ComposerMenuItem> = emptyList(),
) {
    // Where the menu was opened from; null while it is closed.
    var opening by remember { mutableStateOf<MenuOpening?>(null) }
    // If the button is disabled or has no items, it gets neither the long-press menu nor the
    // anchor opener.
    val opensMenu = enabled && menu.isNotEmpty()
    Box(modifier = modifier
        .size(Metrics.iconButtonSizeSm, Metrics.composerFieldHeight)
        .then(if (opensMenu) Modifier.contextMenu { opening = it } else Modifier),
        contentAlignment = Alignment.Center) {
        IconButton(
            icon = icon,
            label = action.label,
            testId = action.testId,
            onClick = action.perform,
            tint = if (accent) Palette.accent else Palette.inkSecondary,
            enabled = enabled,
            onLongClick = if (opensMenu) ({ opening = MenuOpening.Anchor }) else null,
        )
        // Unless the menu can open, opening is forced to null, so a stale opening state never
        // shows a menu.
        ComposerMenu(
            opening = if (opensMenu) opening else null,
            menu = menu,
            close = { opening = null },
        )
    }
}

/** The button's popover — an [ActionMenu] of text-only items. */
@Composable
private fun ComposerMenu(
    opening: MenuOpening?,
    menu: List<ComposerMenuItem>,
    close: () -> Unit,
) {
    ActionMenu(opening = opening, onDismiss = close) {
        menu.forEach { entry ->
            val performEntry = remember(close, entry) {
                {
                    // The menu closes before the entry's action runs.
                    close()
                    entry.action.perform()
                }
            }
            // Text-only items from the shared menu vocabulary.
            MenuItem(
                text = MenuItemText(entry.action.label),
                testId = entry.action.testId,
                onClick = performEntry,
                icon = entry.icon,
            )
        }
    }
}

/**
 * The composer layout: the plates in a full-width column above the full-width
 * action row, stacked by [GapStack] inside the frame's padding.
 */
@Composable
private fun ComposerColumn(
    plates: @Composable ColumnScope.() -> Unit,
    row: @Composable RowScope.() -> Unit,
    modifier: Modifier,
) {
    GapStack(
        Spacing.step2,
        modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.step3, vertical = Spacing.step2),
    ) {
        // The plates — the answer block lifted onto the frame.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = plates,
        )
        // The action row, bottom-aligned.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.Bottom,
            content = row,
        )
    }
}

/**
 * A vertical stack whose height counts only the children that have a
 * height, with [gap] between them; its width is the widest child. So a
 * composer with fewer answers is shorter.
 */
@Composable
private fun GapStack(
    gap: Dp,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // Zero-height plates occupy nothing (their slot leaves no ghost band);
    // the gap sits between the standing ones only.
    val policy = remember(gap) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                // Each child is measured with minHeight 0, so a stretched parent cannot force an
                // empty plate to take up height.
                val placeables = measurables.map {
                    it.measure(constraints.copy(minHeight = 0))
                }
                // Children of zero height are dropped here, so they add no height, get no gap and
                // are never placed. With heights 40, 0 and 30 and an 8 px gap, the stack is 40 +
                // 30 + 8 = 78 px tall.
                val standing = placeables.filter { it.height > 0 }
                val gapPx = gap.roundToPx()
                // The gap count is one less than the number of standing children, and never below
                // 0 when none stand.
                val height = standing.sumOf { it.height } +
                    gapPx * maxOf(0, standing.size - 1)
                // The width counts every child, including the zero-height ones, and never goes
                // below the incoming minWidth.
                val width = maxOf(constraints.minWidth,
                    placeables.maxOfOrNull { it.width } ?: 0)
                // The summed height is clamped into the constraints. A tight maxHeight can
                // therefore clip the lower children.
                return layout(width, height.coerceIn(
                    constraints.minHeight, constraints.maxHeight)
                ) {
                    var yPosition = 0
                    standing.forEach { placeable ->
                        placeable.placeRelative(0, yPosition)
                        // The running offset adds the gap after each child. The gap after the last
                        // child is never used because nothing is placed after it.
                        yPosition += placeable.height + gapPx
                    }
                }
            }
        }
    }
    Layout(content = content, modifier = modifier, measurePolicy = policy)
}
