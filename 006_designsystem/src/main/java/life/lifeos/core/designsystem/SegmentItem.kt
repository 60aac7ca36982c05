/*
 * Draws one selectable tab of a segmented control from a SegmentTarget, with text ink and an
 * optional raised pill chosen by the item's flags. Placement and selection together drive
 * scrolling: the onPlaced callback flips a flag, and the keyed effect then asks the parent to
 * scroll the selected item into view if scrolls() allows it. The private squeezablePadding layout
 * lets the horizontal padding shrink instead of clipping the label.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import kotlin.math.roundToInt

@Composable
internal fun SegmentItem(item: SegmentTarget, scrolls: () -> Boolean) {
    val interaction = remember { MutableInteractionSource() }
    val reveal = remember { BringIntoViewRequester() }
    // The effect is keyed on this flag, so it re-runs once the node is placed and bringIntoView
    // has laid-out coordinates to use.
    var placed by remember { mutableStateOf(false) }
    val ink = if (item.selected) Palette.ink else Palette.inkSecondary
    LaunchedEffect(item.selected, placed) {
        // scrolls() is called on each effect run, so its current answer applies at that moment.
        if (item.selected && placed && scrolls()) reveal.bringIntoView()
    }
    Box(
        modifier = Modifier.bringIntoViewRequester(reveal)
            .onPlaced { placed = true }
            .heightIn(min = Metrics.segmentedHeight - Spacing.section * 2)
            .focusRing(interaction, CircleShape, Palette.accent)
            .then(if (item.pill) Modifier.elevation(Elevation.raised, CircleShape, Palette.surface) else Modifier)
            .stateLayer(interaction, ink, CircleShape)
            .handCursor()
            .selectable(
                selected = item.selected,
                onClick = item.select,
                role = Role.Tab,
                interactionSource = interaction,
                indication = null,
            )
            .testTag(item.testId)
            .squeezablePadding(Spacing.step3),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSText(item.title, style = TextStyle.ButtonS, color = ink, maxLines = 1, overflow = TextOverflow.Visible)
    }
}

/** Horizontal padding that shrinks when the available width can't hold it; the content stays centered. */
private fun Modifier.squeezablePadding(side: Dp): Modifier = layout { measurable, constraints ->
    val pad = side.roundToPx()
    // The label is measured with unbounded width, so it keeps its natural single-line width
    // whatever the parent allows.
    val content = measurable.measure(constraints.copy(minWidth = 0, maxWidth = Int.MAX_VALUE))
    // Content 80px with pad 12px asks for 104px; if maxWidth is 90px, the width is clamped to
    // 90px.
    val width = (content.width + pad * 2).coerceIn(constraints.minWidth, constraints.maxWidth)
    // With those numbers the offset is (90−80)/2 = 5px, so each side keeps 5px. Content wider than
    // the width gets a negative offset and overflows evenly on both sides.
    layout(width, content.height) { content.place(((width - content.width) / 2f).roundToInt(), 0) }
}
