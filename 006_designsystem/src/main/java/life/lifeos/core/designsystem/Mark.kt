package life.lifeos.core.designsystem

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path

/**
 * One mark's geometry: the drawn parts (brush + path) and the grid edge
 * of its viewBox.
 * grid is the side of the square box the paths are written in. parts pair an optional paint with
 * its path.
 */
internal class Mark(val grid: Float, val parts: List<Pair<Brush?, Path>>)
