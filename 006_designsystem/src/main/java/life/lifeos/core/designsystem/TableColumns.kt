package life.lifeos.core.designsystem

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Measurement helpers for table column tracks: viewport adaptive width and total width. */
@StabilityInferred(parameters = 1)
internal object TableColumns {

    /**
     * Clamps every track to the table column min/max width; when the viewport is finite and wider than
     * the clamped total, the first column takes the remaining space.
     */
    fun fit(natural: List<Dp>, viewport: Dp): List<Dp> {
        val clamped = natural.map { width ->
            width.coerceIn(Metrics.tableColumnMinWidth, Metrics.tableColumnMaxWidth)
        }
        val spare = viewport - total(clamped)
        // An empty list, an unbounded viewport (infinite width) or a total at least as wide as the
        // viewport returns the clamped tracks unchanged. Otherwise the first track absorbs the
        // gap: clamped [100, 120] in a 300 viewport gives [180, 120].
        if (clamped.isEmpty() || !viewport.value.isFinite() || spare <= 0.dp) return clamped
        return listOf(clamped.first() + spare) + clamped.drop(1)
    }

    /** The sum of all track widths. */
    fun total(widths: List<Dp>): Dp = widths.fold(0.dp) { sum, width -> sum + width }

    internal const val SAMPLE_ROWS = 50
}
