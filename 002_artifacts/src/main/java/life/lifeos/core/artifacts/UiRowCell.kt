package life.lifeos.core.artifacts

/**
 * How one child of a row may flex when the row is given less or more width than its children would
 * like. Children past the end of the row's cell list count as [Rigid].
 */
enum class UiRowCell {
    /** Starts at its narrowest and takes whatever width is left once every [Text] child reached its widest. */
    Share,

    /** May be squeezed below its widest, down to its narrowest, to make room for the rest. */
    Text,

    /** Measured at the child's widest; never compressed. */
    Rigid,
}
