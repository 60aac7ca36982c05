/*
 * Keeps decoded artifact bytes in memory, keyed by artifact id and content hash, under both a
 * total byte budget and an entry count. It evicts least recently used entries first. Every read
 * and write locks on the map, because even a read reorders an access-ordered map.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

class StructuredContentCache(
    private val limitBytes: Int = LIMIT_BYTES,
    private val capacity: Int = CAPACITY,
) {
    /**
     * The `true` flag gives access order, so iteration starts at the least recently read or
     * written entry.
     */
    private val entries = LinkedHashMap<String, ByteArray>(INITIAL, LOAD_FACTOR, true)
    private var total = 0

    fun get(artifact: RoomArtifact): ByteArray? = synchronized(entries) { entries[artifact.cacheKey()] }

    fun store(artifact: RoomArtifact, bytes: ByteArray) {
        synchronized(entries) {
            // A payload larger than the whole budget is not cached, and any earlier entry for the
            // same key stays.
            if (bytes.size > limitBytes) return
            val replaced = entries.put(artifact.cacheKey(), bytes)
            if (replaced != null) total -= replaced.size
            total += bytes.size
            val iterator = entries.entries.iterator()
            // The new entry sits last in access order, so older entries go first until both limits
            // hold again.
            while ((total > limitBytes || entries.size > capacity) && iterator.hasNext()) {
                total -= iterator.next().value.size
                iterator.remove()
            }
        }
    }

    fun clear() {
        synchronized(entries) {
            entries.clear()
            total = 0
        }
    }

    private fun RoomArtifact.cacheKey(): String = "$id:$sha256"

    private companion object {
        const val LIMIT_BYTES = 512 * 1024
        const val CAPACITY = 64
        const val INITIAL = 16
        const val LOAD_FACTOR = 0.75f
    }
}
