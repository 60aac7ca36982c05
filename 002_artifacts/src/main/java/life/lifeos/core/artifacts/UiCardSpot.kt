package life.lifeos.core.artifacts

/**
 * Where the card places the one offered action.
 */
enum class UiCardSpot {
    /**
     * Each value is one placement for the card's single offered action.
     */
    Feed,
    Body,
    End,
    Inside,
}
