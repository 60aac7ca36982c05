package life.lifeos.core.artifacts

/**
 * Measurements the table records out of its own layout for later reads. Plain mutable fields,
 * not snapshot state.
 */
class UiTableFrame {
    /**
     * Int.MAX_VALUE rather than 0 until a layout records a real viewport.
     */
    var viewport: Int = Int.MAX_VALUE
    var head: Int = 0

    /** End edge of each column. */
    var stops: List<Int> = emptyList()

    /** Bottom edge of each row. */
    var bottoms: List<Int> = emptyList()

    /** End of the table's body. */
    var end: Int = 0
}
