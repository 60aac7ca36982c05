/*
 * Reports Lifeos history as one history share, whose size is read from the shelf while erasure
 * goes through the directory.
 */
package life.lifeos.core.featurekit.storage

import life.lifeos.core.sync.CacheKind
import life.lifeos.core.sync.TimelineDirectory
import life.lifeos.core.sync.TimelineShelf

/**
 * Lifeos history: sized by [TimelineShelf], cleared through [TimelineDirectory].
 */
class TimelinesPart(
    private val timelines: TimelineDirectory,
    private val shelf: TimelineShelf,
) : StoragePart {

    override fun shares(): List<StorageShare> =
        listOf(StorageShare(CacheKind.LifeosHistory, history = true, bytes = shelf.bytes()))

    override suspend fun clear(scope: StorageScope) {
        // History, Everything and Kind(LifeosHistory) trigger clearHistory; a Cache scope leaves
        // timelines untouched.
        if (scope.covers(CacheKind.LifeosHistory, history = true)) timelines.clearHistory()
    }
}
