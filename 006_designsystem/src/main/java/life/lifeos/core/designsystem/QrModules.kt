package life.lifeos.core.designsystem

/**
 * Square grid: dark is only queried for row and column below side.
 */
interface QrModules {
    /** Edge length of the code, quiet zone excluded. */
    val side: Int

    /** True where a dark module sits. */
    fun dark(row: Int, column: Int): Boolean
}
