package life.lifeos.core.maps

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Route ends and unnumbered marks never count as hits; at equal distance, the earlier mark in the
 * list wins.
 */
object MapMarkTap {
    /** How wide a finger misses by. */
    val REACH: Dp = 24.dp

    /**
     * Which numbered stop the tap landed on — the one with its center nearest the point tapped,
     * provided it is within [reach] — or null when no stop is close enough.
     */
    fun number(marks: List<ScreenMark>, tap: Offset, reach: Float): Int? =
        marks
            .filter { it.number != null && it.routeEnd == null }
            .map { it to (it.center - tap).getDistance() }
            .filter { (_, distance) -> distance <= reach }
            .minByOrNull { it.second }
            ?.first?.number

    /** Tapping a stop selects it; tapping the selected stop again lets go of it. */
    fun toggle(selected: Int?, tapped: Int?): Int? =
        when {
            // A tap that lands on no stop clears the selection.
            tapped == null -> null
            selected == null || tapped != selected -> tapped
            else -> null
        }
}
