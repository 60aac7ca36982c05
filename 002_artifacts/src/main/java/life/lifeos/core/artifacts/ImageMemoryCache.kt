/*
 * Holds values under string keys while their summed byte cost stays within byteLimit, evicting
 * least recently accessed entries once a store pushes the total over it.
 */
package life.lifeos.core.artifacts

import java.util.LinkedHashMap

/** Total-bytes LRU. The access-ordered LinkedHashMap keeps the least recently used entries first for eviction. */
internal class ImageMemoryCache<V>(
    val byteLimit: Int,
    private val bytes: (V) -> Int,
) {
    private val storage = LinkedHashMap<String, V>(INITIAL_CAPACITY, LOAD_FACTOR, true)
    private var total = 0

    @Synchronized
    operator fun get(key: String): V? = storage[key]

    @Synchronized
    fun store(
        key: String,
        value: V,
    ) {
        // Replacing a key first removes the old value's cost, so the total counts each key once.
        storage.put(key, value)?.let { total -= cost(it) }
        total += cost(value)
        trim()
    }

    @Synchronized
    fun clear() {
        storage.clear()
        total = 0
    }

    private fun trim() {
        val entries = storage.entries.iterator()
        while (total > byteLimit && entries.hasNext()) {
            total -= cost(entries.next().value)
            entries.remove()
        }
    }

    /**
     * Each value costs at least one byte, so zero or negative sizes still count and can be
     * evicted; with limit 10 and entries 4 and 4, storing 5 evicts the first.
     */
    private fun cost(value: V): Int = bytes(value).coerceAtLeast(1)

    private companion object {
        const val INITIAL_CAPACITY = 16
        const val LOAD_FACTOR = 0.75f
    }
}
