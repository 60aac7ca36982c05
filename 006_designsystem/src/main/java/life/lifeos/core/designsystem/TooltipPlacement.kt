package life.lifeos.core.designsystem

/** Where a tooltip sits relative to its target. */
enum class TooltipPlacement {
    Above,
    Below,
    /**
     * There is no Start placement; End is the only side.
     */
    End,
}
