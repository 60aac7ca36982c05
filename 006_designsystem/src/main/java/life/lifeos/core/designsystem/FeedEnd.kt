package life.lifeos.core.designsystem

/**
 * Where the timeline rests, as a small value so the decision is a function.
 *
 * [following] records that the reader chose the live tail. [jumpShown] reports
 * whether the control may show - not whether it is currently visible.
 */
data class FeedEnd(val following: Boolean = true, val jumpShown: Boolean = false) {
    /**
     * The state after the tail becomes [distance] away.
     *
     * The two thresholds separate "you are on the tail" from "the tail is
     * worth offering": once shown, the control stays until the tail is back
     * within the follow distance.
     */
    fun moved(distance: Double, limits: FeedEndLimits): FeedEnd {
        // With follow 50 and reveal 200, a distance of 120 keeps a shown control but does not show
        // a hidden one. At 50 or less it hides and following resumes.
        val next = FeedEnd(
            following = distance <= limits.follow,
            jumpShown = if (jumpShown) distance > limits.follow else distance > limits.reveal,
        )
        // The same instance returns when nothing changed.
        return if (next == this) this else next
    }

    /**
     * Index 0 or 1 gives the default of following with the control hidden.
     */
    companion object {
        /** First index up to which the view still counts as resting at the tail. */
        private const val NEAR_END_ITEMS = 1

        /**
         * The state after the visible window changes, given the first visible index.
         *
         * Past [NEAR_END_ITEMS], the tail is no longer followed and the jump control
         * may show; otherwise the default state applies.
         */
        fun before(firstIndex: Int): FeedEnd =
            if (firstIndex > NEAR_END_ITEMS) FeedEnd(following = false, jumpShown = true) else FeedEnd()
    }
}
