package life.lifeos.core.artifacts

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

/**
 * Lays the card's buttons out in one row of equal shares when there is more than one button and
 * every button's wanted width (its max intrinsic width plus [slack]) fits its share; the last
 * share takes whatever the integer split leaves. Otherwise the buttons stack top-down at the
 * full row width, separated by [gap].
 *
 * With an unbounded width the row is sized so the widest button fits in every share.
 */
internal class CardButtonsPolicy(
    /** Gap between buttons, both in the row and in the stack. */
    private val gap: Dp,
    /** Extra width added to each button's intrinsic width before checking the fit. */
    private val slack: Dp,
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val gap = gap.roundToPx()
        val wanted = wanted(measurables)
        // Unbounded width: the row is sized from the wanted widths, so with two or more buttons
        // each share equals the widest wanted width and the row fits. E.g. wanted 60 and 80, gap
        // 8: (80 + 8) * 2 - 8 = 168, giving shares of 80.
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else rowWidth(wanted, gap)
        // E.g. width 300, three buttons, gap 8: (300 - 16) / 3 = 94 each; the last share is 300 -
        // 2 * 102 = 96.
        val minimal = slot(width, measurables.size, gap)
        // A single button or none never counts as fitting, so it always takes the stacked path.
        if (!fitsRow(wanted, minimal)) {
            // The buttons don't fit side by side, so they stack top-down at full width.
            val heights = measurables.map {
                // minHeight is cleared so the parent's minimum height isn't forced onto every
                // button.
                it.measure(constraints.copy(minWidth = 0, maxWidth = width, minHeight = 0))
            }
            val stacked =
                heights.sumOf { it.height } + gap * (heights.size - 1).coerceAtLeast(0)
            return layout(width, stacked) {
                var y = 0
                for (button in heights) {
                    button.placeRelative(0, y)
                    y += button.height + gap
                }
            }
        }
        // Every button gets an exact equal share; the last one also takes the remainder of
        // the integer split so the row ends at its right edge.
        val placeables = measurables.mapIndexed { index, button ->
            val share = if (index == measurables.lastIndex) width - index * (minimal + gap) else minimal
            button.measure(constraints.copy(minWidth = share, maxWidth = share, minHeight = 0))
        }
        // fitsRow passed, so there are at least two placeables and maxOf never sees an empty list.
        val rowHeight = placeables.maxOf { it.height }
        return layout(width, rowHeight) {
            placeables.forEachIndexed { index, button ->
                button.placeRelative(index * (minimal + gap), 0)
            }
        }
    }

    /** Each button's wanted width: its max intrinsic width plus the slack. */
    private fun IntrinsicMeasureScope.wanted(measurables: List<IntrinsicMeasurable>): List<Int> =
        measurables.map { it.maxIntrinsicWidth(Constraints.Infinity) + slack.roundToPx() }

    /** The row width that gives every button a share as wide as the widest wanted width. */
    private fun rowWidth(wanted: List<Int>, gap: Int): Int =
        if (wanted.isEmpty()) {
            // max() throws on an empty list, hence the explicit zero.
            0
        } else {
            (wanted.max() + gap) * wanted.size - gap
        }

    /** The equal share once the row's gaps are paid; the whole width when empty. */
    private fun slot(width: Int, count: Int, gap: Int): Int =
        if (count == 0) width else (width - gap * (count - 1)) / count

    /** True only for more than one button, each fitting the share. */
    private fun fitsRow(wanted: List<Int>, minimal: Int): Boolean =
        wanted.size > 1 && wanted.all { it <= minimal }

}
