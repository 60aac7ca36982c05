package life.lifeos.feature.administration.rules

/**
 * Collection paginée par curseur.
 *
 * Préserve l'ordre des pages reçues et déduplique les éléments par clé stable.
 */
class CursorFeed<Item> private constructor(
    val items: List<Item>,
    val nextCursor: String?,
    private val key: (Item) -> String,
) {
    /**
     * Starts empty with no cursor, so canLoadMore stays false until a first page arrives.
     */
    constructor(key: (Item) -> String) : this(emptyList(), null, key)

    val canLoadMore: Boolean get() = nextCursor != null
    val isEmpty: Boolean get() = items.isEmpty()

    /** Remplace délibérément le contenu par cette première page. */
    fun first(page: List<Item>, next: String?): CursorFeed<Item> =
        CursorFeed(key = key).appending(page, next)

    fun appending(page: List<Item>, next: String?): CursorFeed<Item> {
        val seen = items.mapTo(HashSet(), key)
        // seen.add is false for a known key, dropping items already loaded and repeats within the
        // page.
        val merged = items + page.filter { seen.add(key(it)) }
        // next replaces the cursor; null ends paging.
        return CursorFeed(merged, next, key)
    }

    /** Clé stable de l'élément. */
    fun keyOf(item: Item): String = key(item)

    fun item(itemKey: String): Item? = items.firstOrNull { this.key(it) == itemKey }

    /**
     * Remplace la ligne portant cette clé ; inchangé si aucune ligne ne la porte.
     * Conserve l'ordre et les autres lignes.
     */
    fun updating(itemKey: String, change: (Item) -> Item): CursorFeed<Item> {
        // Since keys are deduplicated, at most one row matches.
        if (items.none { this.key(it) == itemKey }) return this
        val replaced = items.map { if (this.key(it) == itemKey) change(it) else it }
        return CursorFeed(replaced, nextCursor, this.key)
    }
}
