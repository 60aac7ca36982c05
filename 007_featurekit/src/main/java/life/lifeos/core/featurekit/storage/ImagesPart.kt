package life.lifeos.core.featurekit.storage

import life.lifeos.core.sync.CacheKind

/**
 * The image caches, surfaced as a photos row and a Telegram row. The caches are looked up
 * through [images] on every use.
 */
class ImagesPart(private val images: () -> ImageCaches) : StoragePart {
    /**
     * images() is called per row, so each row reads the cache current at that moment.
     */
    override fun shares(): List<StorageShare> = listOf(
        StorageShare(kind = CacheKind.Photos, history = false, bytes = images().bytes(telegram = false)),
        StorageShare(kind = CacheKind.Telegram, history = false, bytes = images().bytes(telegram = true)),
    )

    /**
     * Each row is checked on its own, so a scope covering both kinds clears both caches.
     */
    override suspend fun clear(scope: StorageScope) {
        if (scope.covers(CacheKind.Photos, history = false)) images().clear(telegram = false)
        if (scope.covers(CacheKind.Telegram, history = false)) images().clear(telegram = true)
    }
}
