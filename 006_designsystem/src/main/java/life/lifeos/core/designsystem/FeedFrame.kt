package life.lifeos.core.designsystem

/** A picture of the feed: first visible index and offset, spacing and the visible items' sizes.*/
data class FeedFrame(val firstIndex: Int, val firstOffset: Int, val spacing: Int, val visible: List<FeedItemSize>)
