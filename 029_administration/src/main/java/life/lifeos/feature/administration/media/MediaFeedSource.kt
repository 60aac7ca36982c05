package life.lifeos.feature.administration.media

/**
 * Reporting event name, item key, and page reader; read(null) fetches the first page.
 */
class MediaFeedSource<Item>(
    val event: String,
    val key: (Item) -> String,
    val read: suspend (String?) -> MediaFeedPage<Item>,
)
