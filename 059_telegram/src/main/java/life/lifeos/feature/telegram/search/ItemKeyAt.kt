package life.lifeos.feature.telegram.search

/** The key of the row at [index], taken from the item there. */
internal class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * The index must be within items; the key comes from the item, not its position.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
