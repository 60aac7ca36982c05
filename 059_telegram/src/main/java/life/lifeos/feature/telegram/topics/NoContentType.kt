package life.lifeos.feature.telegram.topics

/**
 * Gives every item no content type.
 */
object NoContentType : (Any?) -> Nothing? {
    /**
     * Every item reports null, so no item is told apart by type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
