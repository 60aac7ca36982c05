package life.lifeos.feature.roomlist.search

/**
 * One per-query search source: [key] gives a stable item key and [fetch] loads a search page for a
 * query and page token.
 */
class SearchSource<Item>(
    val key: (Item) -> String,
    val fetch: suspend (query: String, pageToken: String?) -> SearchPage<Item>,
)
