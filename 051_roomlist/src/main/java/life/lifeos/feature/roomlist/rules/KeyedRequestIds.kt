package life.lifeos.feature.roomlist.rules

import life.lifeos.feature.roomlist.RequestId

/**
 * [IntentId] across several live entities at once, so one entity settling
 * doesn't throw away another's id.
 */
class KeyedRequestIds(private val fresh: () -> String = RequestId::next) {
    /**
     * One id per key; getOrPut calls fresh only when the key is absent.
     */
    private val ids = mutableMapOf<String, String>()

    /** The id for [key], reused until [forget]. */
    fun of(key: String): String = ids.getOrPut(key, fresh)

    /** Settled: the next [of] starts a new intent. */
    fun forget(key: String) {
        // Forgetting an unknown key does nothing.
        ids.remove(key)
    }
}
