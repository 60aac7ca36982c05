package life.lifeos.core.artifacts

/**
 * Where a button is placed in a body row.
 */
enum class UiButtonPlace {
    Free,
    /**
     * Fill never survives inRow, because it maps to Hug there.
     */
    Fill,
    Hug,
    ;

    // Inside a row, Fill falls back to Hug.
    val inRow: UiButtonPlace get() = if (this == Fill) Hug else this
}
