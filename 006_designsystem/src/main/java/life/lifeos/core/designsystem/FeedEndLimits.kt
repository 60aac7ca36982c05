package life.lifeos.core.designsystem

/** Thresholds from the tail, the bottom of a reversed list. */
data class FeedEndLimits(val follow: Double, val reveal: Double) {
    companion object {
        /**
         * The Dp values are taken as raw numbers, with no density conversion.
         */
        val Default = FeedEndLimits(
            follow = LayoutMetrics.historyFollowDistance.value.toDouble(),
            reveal = LayoutMetrics.historyRevealDistance.value.toDouble(),
        )
    }
}
