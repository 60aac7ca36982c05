package life.lifeos.feature.conversation.logic

/**
 * Estimates how fast a distance is shrinking between two samples. This remembers the last sample
 * and converts the change to units per second. Returns zero when there is no history or time has
 * not advanced, never a negative speed.
 */
class ApproachSpeed {
    private var last: Pair<Double, Long>? = null

    fun next(distance: Double, atMillis: Long): Double {
        val previous = last
        // The new sample becomes the baseline before the early returns, so even a call that
        // returns zero sets the reference for the next one.
        last = distance to atMillis
        if (previous == null) return 0.0
        val elapsed = atMillis - previous.second
        if (elapsed <= 0) return 0.0
        // Example: 10.0 at 1000 ms, then 7.0 at 1500 ms gives 3 × 1000 / 500 = 6 per second. A
        // growing distance gives zero.
        return ((previous.first - distance) * MILLIS_PER_SECOND / elapsed).coerceAtLeast(0.0)
    }

    private companion object {
        const val MILLIS_PER_SECOND = 1000.0
    }
}
