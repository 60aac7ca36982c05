package life.lifeos.core.artifacts

/**
 * The clockwise turn a frame still owes to look upright: positive only when its stream's display
 * matrix turned the coded grid sideways and the decoded frame is still in the coded orientation,
 * so no turn is ever owed twice.
 */
internal object FrameRotation {
    fun missing(rotation: Int, coded: FrameSize, frame: FrameSize): Int {
        // floorMod turns negative angles positive, so -90 is read as 270.
        val turn = Math.floorMod(rotation, FULL_TURN)
        // Only quarter turns swap sides; 0 and 180 never owe a turn.
        if (turn % HALF_TURN != QUARTER_TURN) return 0
        // Square sides leave no portrait-or-landscape truth to read the orientation from.
        if (coded.square || frame.square) return 0
        // Matching orientation means the decoded frame has not been turned yet.
        return if (coded.landscape == frame.landscape) turn else 0
    }

    private const val HALF_TURN = 180
    private const val QUARTER_TURN = 90
    private const val FULL_TURN = 360
}
