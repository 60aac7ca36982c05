package life.lifeos.feature.telegramchat.view

/**
 * Callbacks for search hits, passed as one unit: open a hit, retry, and load more.
 * [more] defaults to a no-op.
 */
internal class SearchHitActions(
    val open: (Long) -> Unit,
    val retry: () -> Unit,
    val more: () -> Unit = {},
)
