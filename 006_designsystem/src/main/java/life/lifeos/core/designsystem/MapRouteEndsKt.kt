@file:JvmName("MapRouteEndsKt")

package life.lifeos.core.designsystem

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

/** Straight down, in radians (screen y grows downward). */
private val DOWN = (PI / 2).toFloat()

/** A full turn, in radians. */
private val FULL = (2 * PI).toFloat()

/** The start dot — 16 dp outer, 3 dp ring, so a 10 dp light centre. */
private val START_DIAMETER = 16.dp
private val START_RING = 3.dp

/** Radius of the destination head circle. */
private val PIN_HEAD = 11.dp

/** How far the head's centre sits above the tip. */
private val PIN_REACH = 26.dp

/** Radius of the dot inside the head. */
private val PIN_DOT = 4.dp

/** Width of the pin's outline. */
private val PIN_EDGE = 1.dp

/**
 * Draws the route's start end: a light dot with a dark ring, centred on
 * [center].
 */
fun DrawScope.drawRouteStart(center: Offset) {
    val outer = START_DIAMETER.toPx() / 2
    drawCircle(MapRouteEnds.startEdge, outer, center)
    // Drawn over the dark circle, leaving the ring: 8 dp outer radius, 5 dp inner.
    drawCircle(MapRouteEnds.startFill, outer - START_RING.toPx(), center)
}

/**
 * Draws the destination pin with its point at [tip]. The head circle hangs
 * [PIN_REACH] above the tip and the two join at a notch.
 */
fun DrawScope.drawRouteEnd(tip: Offset) {
    val radius = PIN_HEAD.toPx()
    val head = Offset(tip.x, tip.y - PIN_REACH.toPx())
    val pin = pinPath(tip, head, radius)
    drawPath(pin, MapRouteEnds.endFill)
    // Stroked after the fill so the fill does not cover the outline.
    drawPath(pin, MapRouteEnds.endDot, style = Stroke(width = PIN_EDGE.toPx()))
    drawCircle(MapRouteEnds.endDot, PIN_DOT.toPx(), head)
}

/**
 * The pin as one path: lines from the tip meet the head circle at its two
 * tangent points, and the arc sweeps from the lower-right tangent point
 * around the *top* to the lower-left one, so the notch points down.
 */
private fun pinPath(
    tip: Offset,
    head: Offset,
    radius: Float,
): Path {
    val reach = tip.y - head.y
    // Angle between straight down and each tangent point, seen from the head's centre.
    val spread = acos(radius / reach)
    // About 0.44 rad: below and right of the head's centre.
    val right = DOWN - spread
    return Path().apply {
        moveTo(tip.x, tip.y)
        lineTo(head.x + radius * cos(right), head.y + radius * sin(right))
        // A negative sweep runs counter-clockwise on screen, over the top; 2π − 2 × 1.13 ≈ 4.02
        // rad.
        arcToRad(
            rect = Rect(head, radius),
            startAngleRadians = right,
            sweepAngleRadians = -(FULL - 2 * spread),
            forceMoveTo = false,
        )
        // Adds the line from the left tangent point back to the tip.
        close()
    }
}
