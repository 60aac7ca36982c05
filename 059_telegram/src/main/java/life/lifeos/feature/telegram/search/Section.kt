package life.lifeos.feature.telegram.search

/** Idle, loading, loaded, or failed. */
internal sealed interface Section<out Item> {
    /** Not asked yet. */
    data object Idle : Section<Nothing>
    data object Loading : Section<Nothing>
    /**
     * An empty list means a finished search with no hits, unlike Idle.
     */
    data class Ready<Item>(val items: List<Item>) : Section<Item>
    data class Failed(val text: String, val mayRetry: Boolean) : Section<Nothing>
}
