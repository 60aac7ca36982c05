package life.lifeos.feature.conversation.logic

/**
 * The pixel distance from the viewport end to the far edge of everything the
 * list holds, measured from the laid-out tail.
 *
 * Rows past the tail are unmeasured, so they are charged at [VisibleTail]'s
 * average size.
 */
object ListEdge {

    fun pixelsToTop(tail: VisibleTail, viewportEnd: Int): Double {
        // A viewport reaching past the tail end clamps to 0. Example: end 1200, viewportEnd 1000,
        // beyond 3, average 80 gives 200 + 240 = 440.
        val hidden = maxOf(tail.end - viewportEnd, 0)
        return hidden + tail.beyond * tail.averageSize
    }
}
