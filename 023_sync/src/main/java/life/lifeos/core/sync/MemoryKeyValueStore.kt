/*
 * Keeps string values in an in-memory map, and every read, write and snapshot locks that map.
 */
package life.lifeos.core.sync

/** In-memory [KeyValueStore]. */
class MemoryKeyValueStore : KeyValueStore {
    private val stored = mutableMapOf<String, String>()

    /** Immutable snapshot of the stored values. */
    val values: Map<String, String>
        get() = synchronized(stored) { stored.toMap() }

    override fun string(key: String): String? = synchronized(stored) { stored[key] }

    override fun setString(key: String, value: String?) {
        synchronized(stored) {
            // A null value removes the key, so string then returns null and keys leaves it out.
            if (value == null) stored.remove(key) else stored[key] = value
        }
    }

    override fun keys(): Set<String> = synchronized(stored) { stored.keys.toSet() }
}
