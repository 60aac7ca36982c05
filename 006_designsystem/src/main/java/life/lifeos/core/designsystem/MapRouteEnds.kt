package life.lifeos.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * Colours for the route's ends drawn on the map canvas: a light start dot
 * with a dark ring, and a destination pin with an outline and inner dot.
 */
object MapRouteEnds {
    /** White fill of the start dot. */
    val startFill: Color = Color(0xFFFFFFFF)

    /** Ring around the start dot. */
    val startEdge: Color = Color(0xFF202124)

    /** Fill of the destination pin. */
    val endFill: Color = Color(0xFFEA4335)

    /** Outline and inner dot of the destination pin. */
    val endDot: Color = Color(0xFFB31412)
}
