package life.lifeos.core.artifacts

import life.lifeos.core.sync.CacheKind
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Clear-time invalidation for in-flight artifact work.
 *
 * A load captures a [ticket] before it starts; its result is [stale] when a [clearing] of the
 * file's cache kind happened after that ticket was taken.
 */
class ArtifactClearings(private val cacheDirectory: File) {
    /**
     * Starts at 0, so tickets taken before any clearing are 0. Kinds never cleared also count as
     * 0, so those loads are not stale.
     */
    private val generation = AtomicLong()
    private val cleared = ConcurrentHashMap<CacheKind, Long>()

    /** Capture before a load. */
    fun ticket(): Long = generation.get()

    fun clearing(kinds: Set<CacheKind>) {
        // Increments before stamping, so this clearing gets a higher value than any ticket already
        // issued. For example, a ticket of 3 and a clearing stamped 4 make that load stale.
        val next = generation.incrementAndGet()
        kinds.forEach { kind -> cleared[kind] = next }
    }

    /** True when the file's cache kind was cleared after [ticket] was captured. */
    fun stale(file: File, ticket: Long): Boolean =
        (cleared[ArtifactCacheKinds.of(cacheDirectory, file)] ?: 0L) > ticket
}
