package life.lifeos.core.designsystem

/**
 * A head already present anywhere in the previous list counts as moved, not arrived.
 */
data class FeedTail(val keys: List<Any>, val own: Boolean, val following: Boolean, val endIndex: Int = 0) {

    val newest: Any? get() = keys.firstOrNull()

    /** Whether a new entry arrived at the head since [previous]. False without
     *  a previous list or without keys. */
    fun arrivedAfter(previous: List<Any>?): Boolean {
        val before = previous?.firstOrNull() ?: return false
        val now = newest ?: return false
        return now != before && now !in previous
    }
}
