package life.lifeos.feature.telegram.search

/** The content type of the row at [index], taken from the item there. */
internal class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * The index must be within items; the type comes from the item, not its position.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
