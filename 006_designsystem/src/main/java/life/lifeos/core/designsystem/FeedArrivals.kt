package life.lifeos.core.designsystem

/** Decides how the timeline reacts to an arrived item. */
object FeedArrivals {
    /** The movement an [arrived] item asks, given the view's [tail] and [dragging] state. */
    fun of(arrived: Boolean, tail: FeedTail, dragging: Boolean): FeedArrival {
        if (!arrived) return FeedArrival.Stay
        // While following, a drag holds the view still unless the item is own.
        if (tail.following) return if (dragging && !tail.own) FeedArrival.Stay else FeedArrival.Pin
        // Off the tail, only own items ask a jump.
        return if (tail.own) FeedArrival.Jump else FeedArrival.Stay
    }
}
