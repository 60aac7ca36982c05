package life.lifeos.core.designsystem

/** Resolved side + ordered actions (the primary at index 0). */
internal class StripSpec(
    val actions: List<SwipeAction>,
    val side: EdgeSide,
) {
    /** Draw order: the primary sits nearest its own edge. */
    val ordered: List<SwipeAction> = if (side == EdgeSide.Left) actions else actions.asReversed()

    /**
     * Throws on an empty list, so at least one action is required.
     */
    val primary: SwipeAction = actions.first()
}
