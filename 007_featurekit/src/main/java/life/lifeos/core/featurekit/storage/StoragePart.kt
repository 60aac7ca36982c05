package life.lifeos.core.featurekit.storage

/**
 * One independently accounted slice of the app's disk.
 */
interface StoragePart {
    /** What this slice holds on disk, counted once. */
    fun shares(): List<StorageShare>

    /** Erases every share it owns that [scope] covers. */
    suspend fun clear(scope: StorageScope)
}
