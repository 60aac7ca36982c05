package life.lifeos.core.designsystem

/**
 * Splits a swipeable row into zones along its width. [classify] names the zone under
 * a horizontal position. Each edge zone (its inset plus [width]) is capped at a third
 * of the row, so the edge zones can't swallow a narrow row.
 */
data class EdgeZones(
    val width: Float,
    val leftInset: Float,
    val rightInset: Float,
) {
    fun classify(x: Float, rowWidth: Float): SwipeZone {
        val zoneCap = rowWidth / 3f
        // E.g. row 300, inset 80, width 40: 120 is capped at 100, so Left covers x < 100.
        val leftEdge = (leftInset + width).coerceAtMost(zoneCap)
        val rightEdge = (rightInset + width).coerceAtMost(zoneCap)
        return when {
            x < leftEdge -> SwipeZone.Left
            // Left is tested first; with each edge capped at a third, the zones never overlap.
            x >= rowWidth - rightEdge -> SwipeZone.Right
            else -> SwipeZone.Middle
        }
    }
}
