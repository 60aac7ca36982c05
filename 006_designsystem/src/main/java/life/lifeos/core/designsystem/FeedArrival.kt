package life.lifeos.core.designsystem

/** Movement an arrived item asks of the timeline. */
enum class FeedArrival {
    /**
     * FeedArrivals returns Stay for anything that did not arrive.
     */
    Stay,
    Pin,
    Jump,
}
