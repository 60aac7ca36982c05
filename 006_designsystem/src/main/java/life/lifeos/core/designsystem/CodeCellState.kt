package life.lifeos.core.designsystem

/**
 * The passive colour language of a code cell's guidance line.
 */
internal enum class CodeCellState {
    /** Nothing worth saying. */
    Resting,

    /** A cell is selected / the result the operator is looking at. */
    Current,

    /** The cell's result is an error. */
    Failed,
    ;

    companion object {
        fun of(
            current: Boolean,
            failed: Boolean,
        ): CodeCellState =
            when {
                // Failed wins over Current, so a selected cell with an error shows as failed.
                failed -> Failed
                current -> Current
                else -> Resting
            }
    }
}
