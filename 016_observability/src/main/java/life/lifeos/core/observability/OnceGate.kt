package life.lifeos.core.observability

/** Lets a caller record a given key exactly once. */
class OnceGate {
    /**
     * Keys are never removed, so memory grows with distinct keys.
     */
    private val seen = mutableSetOf<String>()

    /** True the first time [key] is seen. */
    fun first(key: String): Boolean = synchronized(seen) { seen.add(key) }
}
