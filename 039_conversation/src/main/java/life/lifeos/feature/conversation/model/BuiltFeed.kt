package life.lifeos.feature.conversation.model

import life.lifeos.feature.conversation.logic.TimelineItem

/** One published result: sources and timeline items built together. */
class BuiltFeed(
    val sources: FeedSources,
    val items: List<TimelineItem>,
)
