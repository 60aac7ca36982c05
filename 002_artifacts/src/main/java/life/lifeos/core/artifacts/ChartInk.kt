package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.Color

/**
 * The series inks plus their soft pairs, read in [chartInk]. Indexes wrap around, so any
 * number of series gets an ink.
 */
internal class ChartInk(
    val series: List<Color>,
    val softs: List<Color>,
    val grid: Color,
) {
    /**
     * Needs a non-empty list and a non-negative index. For example, index 4 over three inks gives
     * ink 1.
     */
    fun of(index: Int): Color = series[index % series.size]

    /** The paler pair of the ink at the same index. */
    fun soft(index: Int): Color = softs[index % softs.size]
}
