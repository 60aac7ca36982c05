package life.lifeos.core.featurekit.storage

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.sync.SnapshotCache

/**
 * Builds the app's device storage from the foundation's services. It stays open for parts
 * supplied later through [AppServices.caches]: a new cache adds a part and edits no screen.
 */
fun AppServices.deviceStorage(): DeviceStorage {
    val cache: SnapshotCache = sync.cache
    // The built-in parts come first and caches.parts are appended after them, so clearing runs in
    // this order.
    val parts = listOf<StoragePart>(
        ArtifactsPart(artifacts.services.downloads),
        ImagesPart { caches.images },
        TimelinesPart(timelines, sync.timelineShelf),
        TelegramSnapshotsPart(cache),
        LooseFilesPart(cache, cacheDirectory),
    ) + caches.parts
    // All clears share caches.clearing as their lock.
    return DeviceStorage(
        parts = parts,
        lock = caches.clearing,
        io = sync.io,
        logger = logger.child("storage"),
    )
}
