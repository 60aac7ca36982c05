package life.lifeos.core.maps

/**
 * A bounded, least-recently-used set of rendered map results, keyed by their
 * [MapSnapshotKey].
 *
 * Bounded by entry count AND by the bitmaps' total [bytes].
 *
 * @param capacity most entries kept.
 * @param budgetBytes most bitmap bytes kept.
 */
public class MapSnapshotCache<V : Any>(
    private val capacity: Int,
    private val budgetBytes: Long = Long.MAX_VALUE,
) {
    /**
     * Access order: every get or put moves its key to the end, so the first key is always the
     * least recently used.
     */
    private val entries = LinkedHashMap<MapSnapshotKey, V>(capacity, LOAD_FACTOR, /* accessOrder = */ true)
    private var held: Long = 0L

    /** Entries held now. */
    public val size: Int get() = entries.size

    /** Bitmap bytes held now — what the [budgetBytes] this cache was built with is measured in. */
    public val bytes: Long get() = held

    /**
     * The finished render for [key], or null when it has not been produced or has
     * been evicted. A hit is promoted, so viewing a map keeps it resident.
     */
    public fun get(key: MapSnapshotKey): V? = entries[key]

    /**
     * Store [value]. Re-storing an existing key replaces it without
     * charging its size twice.
     */
    public fun set(key: MapSnapshotKey, value: V) {
        // A replaced key keeps its one charge; weight depends only on size, so 100×100 costs
        // 40,000 bytes.
        if (entries.put(key, value) == null) held += weight(key)
        // Drop least-recently-used entries until both bounds hold again, always keeping one.
        while (entries.size > 1 && (entries.size > capacity || held > budgetBytes)) {
            val oldest = entries.keys.first()
            entries.remove(oldest)
            // Refund exactly what was charged, recomputed from the same key.
            held -= weight(oldest)
        }
    }

    /**
     * What this entry costs against [budgetBytes]: width × height × 4 bytes.
     */
    private fun weight(key: MapSnapshotKey): Long =
        key.size.width.toLong() * key.size.height * BYTES_PER_PIXEL

    private companion object {
        private const val LOAD_FACTOR = 0.75f
        /** Bytes charged per bitmap pixel. */
        private const val BYTES_PER_PIXEL = 4L
    }
}
