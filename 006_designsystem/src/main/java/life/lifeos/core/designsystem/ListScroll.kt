package life.lifeos.core.designsystem

/**
 * For nearEnd with total 50 and ahead 10, it reports true once lastVisible reaches 39. An empty
 * list never counts as near its end.
 */
object ListScroll {
    /** How many items before the end of the list [nearEnd] already reports it. */
    const val LOAD_AHEAD = 10

    /** Whether [before] and [after] hold the same items, compared by identity, in the same order. */
    fun same(before: Array<out Any?>, after: Array<out Any?>): Boolean =
        before.size == after.size && before.indices.all { before[it] === after[it] }

    /**
     * Whether the list rests at its head: the first visible item is at or before [top],
     * it is not offset, and the list is not scrolling.
     */
    fun atTop(
        firstIndex: Int,
        firstOffset: Int,
        scrolling: Boolean,
        top: Int = 0,
    ): Boolean = firstIndex <= top && firstOffset == 0 && !scrolling

    /** Whether the last visible item of a non-empty list is within [ahead] items of its end. */
    fun nearEnd(lastVisible: Int, total: Int, ahead: Int = LOAD_AHEAD): Boolean =
        total > 0 && lastVisible >= total - 1 - ahead
}
