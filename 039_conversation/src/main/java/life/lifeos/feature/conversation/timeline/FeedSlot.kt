package life.lifeos.feature.conversation.timeline

/** Subcomposition slot ids used by [FeedLayers]. */
internal enum class FeedSlot { Feed, Top, Bottom }
