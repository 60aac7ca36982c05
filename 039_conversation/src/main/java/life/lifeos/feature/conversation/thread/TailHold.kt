package life.lifeos.feature.conversation.thread

/**
 * How far to lift the thread to keep it pinned to its end.
 *
 * [settle] records the last viewport height and whether the list sat at its end;
 * while pinned, [lift] returns the gap between that viewport and a shorter,
 * non-empty height, and 0 otherwise.
 */
internal class TailHold {
    private var viewport = 0
    private var pinned = false

    /**
     * Example: with viewport 800 and pinned, height 600 gives 200, while height 0 or 800 and above
     * gives 0.
     */
    fun lift(height: Int): Int =
        if (pinned && height in 1..<viewport) viewport - height else 0

    fun settle(height: Int, atEnd: Boolean) {
        viewport = height
        pinned = atEnd
    }
}
