/*
 * Holds a listing's pages and load flags, and derives from them whether it is loaded, whether more
 * can be read (from the last page only), and all items flattened.
 */
package life.lifeos.feature.telegramchat.model

/** Paging state of one saved listing. */
internal data class SavedPaging<Item>(
    val pages: List<SavedPage<Item>> = emptyList(),
    val busy: Boolean = false,
    val failure: String? = null,
    val renewed: Boolean = false,
    val offline: Boolean = false,
) {
    val loaded get() = pages.isNotEmpty()
    val more get() = pages.lastOrNull()?.more ?: false
    val items get() = pages.flatMap { it.items }
}
