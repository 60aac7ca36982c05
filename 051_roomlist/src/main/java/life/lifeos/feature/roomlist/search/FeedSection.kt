package life.lifeos.feature.roomlist.search

import life.lifeos.core.strings.StringKey

/** One of a search result's sections, for rendering. */
class FeedSection(
    val name: String,
    val label: StringKey,
    val counted: Boolean = false,
)
