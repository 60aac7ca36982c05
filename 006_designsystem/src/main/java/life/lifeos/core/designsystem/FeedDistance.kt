package life.lifeos.core.designsystem

import java.util.LinkedHashMap

/**
 * Remembers the measured size of every visible item, keyed by identity, and
 * sums those distances out from the viewport edge.
 *
 * Items with a remembered size count at that size; the rest count at the
 * average of the currently visible measured sizes.
 */
class FeedDistance(
    val limits: FeedEndLimits = FeedEndLimits.Default,
    private val capacity: Int = SIZE_CAPACITY,
) {
    private val sizes = LinkedHashMap<Any, Int>()

    /**
     * Total pixels from the viewport's bottom edge to the end edge of the tail,
     * or `null` when nothing is visible. Summing stops once the total passes
     * [cap], because the caller only ever thresholds against it.
     */
    fun pixels(frame: FeedFrame, keyAt: (Int) -> Any?, cap: Double): Double? {
        if (frame.visible.isEmpty()) return null
        // Sizes are stored before the walk, but only items above firstIndex are summed.
        remember(frame.visible)
        var distance = frame.firstOffset.toDouble()
        // The fallback is the average of only the nonzero sizes; with none of
        // those the average is NaN, which falls back to 0.
        val estimate = frame.visible.filter { it.size > 0 }
            .map { it.size }
            .average().takeUnless(Double::isNaN) ?: 0.0
        var index = frame.firstIndex - 1
        // The cap is checked before adding, so the result can pass cap by one item.
        while (index >= 0 && distance <= cap) {
            val key = keyAt(index)
            // A null or unremembered key counts at the estimate, and every item adds spacing. For
            // example, firstOffset 30, sizes 100 and unknown with estimate 80, and spacing 8 give
            // 30 + 108 + 88 = 226.
            distance += (key?.let(sizes::get)?.toDouble() ?: estimate) + frame.spacing
            index--
        }
        return distance
    }

    private fun remember(visible: List<FeedItemSize>) {
        for (item in visible) if (item.size > 0) sizes[item.key] = item.size
        // The map otherwise grows by every key the list ever shows, so the
        // earliest-inserted entries are dropped past the capacity; absent a
        // size an off-window item just falls back to the average.
        val surplus = sizes.size - capacity
        // Re-seen keys keep their first insertion position. take copies the keys first, so
        // removing does not disturb iteration.
        if (surplus > 0) sizes.keys.take(surplus).forEach(sizes::remove)
    }

    private companion object {
        /** Most item sizes kept before the earliest-inserted ones are dropped. */
        const val SIZE_CAPACITY = 512
    }
}
