package life.lifeos.core.artifacts

/** One vertical slice of a [UiTreePieces] transcript. */
sealed interface UiTreePiece {
    /** A run of prose children between two cards (or at either end), merged into one bubble. */
    data class Bubble(val ids: List<String>) : UiTreePiece
    /**
     * A suggestion card, shown alone and addressed by its node id.
     */
    data class Card(val id: String) : UiTreePiece
}
