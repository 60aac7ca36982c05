package life.lifeos.core.featurekit.storage

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.observability.Logger
import kotlin.coroutines.CoroutineContext

/**
 * Aggregates the storage [parts]; it owns no cache itself. [usage] reports one breakdown;
 * [clear] measures, asks every part to clear, re-measures, and returns the bytes that actually
 * went away rather than a declared sum.
 */
class DeviceStorage(
    private val parts: List<StoragePart>,
    private val lock: Mutex,
    private val io: CoroutineContext,
    private val logger: Logger,
) {
    /** Every part's shares, measured on [io]. */
    suspend fun usage(): StorageUsage = withContext(io) { measure() }

    /**
     * Serialized by [lock] and not cancellable. A part that fails to clear is logged and the
     * remaining parts still run; freed bytes only count parts measured both before and after,
     * and the total never goes below zero.
     */
    suspend fun clear(scope: StorageScope): Long = withContext(io + NonCancellable) {
        // The lock is held across the whole measure, clear and measure cycle, so clears under this
        // lock never interleave their counts.
        lock.withLock {
            val before = parts.map { bytes(it, scope) }
            parts.forEach { part ->
                runCatching {
                    // runCatching catches every Throwable, so one failing part never stops the
                    // parts after it.
                    part.clear(scope)
                }.onFailure { error ->
                    logger.error(
                        "storage_clear_failed",
                        error,
                        fields(scope),
                    )
                }
            }
            val after = parts.map { bytes(it, scope) }
            // before and after are indexed by part. Example: before [100, null], after [40, 0]
            // frees 60, because the unmeasured part counts 0. A part that grew during clearing can
            // make the sum negative, and the total is then reported as 0.
            val freed = before.indices.sumOf { index ->
                val was = before[index]
                val now = after[index]
                if (was != null && now != null) was - now else 0L
            }.coerceAtLeast(0)
            logger.info("storage_cleared", fields(scope) + mapOf("bytes" to freed.toString()))
            freed
        }
    }

    private fun measure(): StorageUsage = StorageUsage(parts.flatMap { it.shares() })

    /** One part's contribution; a part that fails to even measure contributes unknown. */
    private fun bytes(part: StoragePart, scope: StorageScope): Long? = try {
        // Each part is wrapped alone so the scope filters only that part's shares.
        StorageUsage(part.shares()).bytes(scope)
    } catch (failure: Exception) {
        logger.error("storage_measure_failed", failure, fields(scope))
        null
    }

    private fun fields(scope: StorageScope): Map<String, String> = mapOf(
        "scope" to when (scope) {
            is StorageScope.Kind -> scope.kind.rawValue
            else -> scope.toString()
        },
    )
}
