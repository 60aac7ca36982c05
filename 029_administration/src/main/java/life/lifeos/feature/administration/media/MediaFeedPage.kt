package life.lifeos.feature.administration.media

/**
 * One read result: items, the next cursor, and the platformWide flag.
 */
class MediaFeedPage<Item>(
    val items: List<Item>,
    val next: String?,
    val platformWide: Boolean,
)
