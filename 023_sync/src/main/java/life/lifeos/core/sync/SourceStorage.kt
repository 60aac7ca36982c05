/*
 * Groups the disk cache, the context for disk work and the clock that snapshot shelves share.
 */
package life.lifeos.core.sync

import java.time.Instant
import kotlin.coroutines.CoroutineContext

/**
 * Where the snapshot shelves of the app and its features keep their content: the disk [cache],
 * the context disk work runs on, and the clock that stamps what is saved.
 */
interface SourceStorage {
    val cache: SnapshotCache
    val io: CoroutineContext
    val now: () -> Instant
}
