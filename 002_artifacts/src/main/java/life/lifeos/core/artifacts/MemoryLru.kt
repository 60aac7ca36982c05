/*
 * Holds at most capacity entries, evicting the least recently read or written one after each
 * insert; every call locks the backing map.
 */
package life.lifeos.core.artifacts

/**
 * A small, thread-safe LRU map.
 */
class MemoryLru<Key, Value : Any>(private val capacity: Int) {
    private val entries = object : LinkedHashMap<Key, Value>(INITIAL, LOAD_FACTOR, /* accessOrder */ true) {
        // Access order makes a get move its key to the end, so with capacity 2 a third insert
        // drops whichever key was touched least recently.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Key, Value>): Boolean =
            size > capacity
    }

    operator fun get(key: Key): Value? = synchronized(entries) { entries[key] }

    operator fun set(key: Key, value: Value) {
        synchronized(entries) { entries[key] = value }
    }

    fun clear() {
        synchronized(entries) { entries.clear() }
    }

    private companion object {
        const val INITIAL = 16
        const val LOAD_FACTOR = 0.75f
    }
}
