/*
 * Holds the three flags that gate paging in older messages and computes how near the top a request
 * should fire; callers pair loadsOnApproach with prefetchDistance, and offersRetry stays false
 * while a load is running.
 */
package life.lifeos.feature.conversation.logic

/**
 * Paging state for older history. A request cannot fire when there is no older page, one is
 * in flight, or one failed unacknowledged: a failure surfaces as a single retry row instead
 * of silent re-firing.
 *
 * The prefetch window is viewport-denominated ([PREFETCH_SCREENS] screens), widened by the
 * scroll speed up to [FLING_SCREENS] screens.
 */
data class OlderHistory(
    val hasOlder: Boolean,
    val loading: Boolean,
    val failed: Boolean,
) {
    /** True when approaching the beginning should request the next page. */
    fun loadsOnApproach(distanceFromTop: Double, prefetchDistance: Double): Boolean =
        hasOlder && !loading && !failed && distanceFromTop < prefetchDistance

    /** The retry affordance is offered only for an unacknowledged failure. */
    val offersRetry: Boolean
        get() = hasOlder && failed && !loading

    companion object {
        private const val PREFETCH_SCREENS = 2.0

        // Ceiling for the speed credit, in screens.
        private const val FLING_SCREENS = 5.0

        /**
         * [PREFETCH_SCREENS] viewports plus the scroll speed measured in viewports, capped at
         * [FLING_SCREENS] viewports. Zero for a viewport that has no height yet.
         */
        fun prefetchDistance(viewport: Double, speed: Double = 0.0): Double {
            // A zero or negative viewport yields zero distance, so the strict less-than in
            // loadsOnApproach never fires for a non-negative distance.
            if (viewport <= 0.0) return 0.0
            // Example: viewport 800 and speed 1600 give 2 + 2 = 4 screens, or 3200; speed 4000
            // gives 7 screens, capped to 5, or 4000. A negative speed counts as zero.
            val screens = PREFETCH_SCREENS + speed.coerceAtLeast(0.0) / viewport
            return viewport * screens.coerceAtMost(FLING_SCREENS)
        }
    }
}
