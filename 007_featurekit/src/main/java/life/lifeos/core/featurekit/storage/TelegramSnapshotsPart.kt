/*
 * Exposes Telegram snapshots as a single history share, sized and erased through TelegramHistory
 * against the shared snapshot cache.
 */
package life.lifeos.core.featurekit.storage

import life.lifeos.core.sync.CacheKind
import life.lifeos.core.sync.SnapshotCache
import life.lifeos.core.telegram.TelegramHistory

class TelegramSnapshotsPart(private val cache: SnapshotCache) : StoragePart {

    override fun shares(): List<StorageShare> =
        listOf(StorageShare(CacheKind.Telegram, history = true, bytes = TelegramHistory.bytes(cache)))

    override suspend fun clear(scope: StorageScope) {
        // History, Everything and Kind(Telegram) reach this share; a Cache scope never does,
        // because it skips history.
        if (scope.covers(CacheKind.Telegram, history = true)) TelegramHistory.clear(cache)
    }
}
