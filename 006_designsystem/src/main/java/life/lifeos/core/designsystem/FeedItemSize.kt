package life.lifeos.core.designsystem

/** One visible item's index, key and measured size.*/
data class FeedItemSize(val index: Int, val key: Any, val size: Int)
