package life.lifeos.feature.roomlist.search

/** One of a search result's sections, for rendering. */
class FeedSection(
    val name: String,
    val label: String,
    val counted: Boolean = false,
)
