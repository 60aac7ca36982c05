package life.lifeos.core.sync

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import life.lifeos.core.contracts.contractJson

/**
 * Last-good frames kept in [SnapshotCache] under [PREFIX]. Reads are served from a memory
 * copy tied to the cache epoch it was loaded under, so a frame from an earlier epoch is
 * never returned. Disk reads and writes run on [io]; [read] only touches memory.
 */
class FirstFrameSnapshots(
    private val cache: SnapshotCache,
    private val io: CoroutineContext,
) {
    // Loaded by [restore], then updated by [remember]. Tied to the epoch it was read
    // under, so it can never resurrect a frame from an earlier epoch.
    @Volatile private var held = Held(epoch = NONE, texts = emptyMap())

    suspend fun restore() {
        // Captured before the disk read. If the epoch moves while reading, the loaded texts are
        // dropped, not shown.
        val epoch = cache.epoch
        val texts = withContext(io) {
            cache.keys(PREFIX).mapNotNull { key -> cache.readText(key)?.let { key to it } }.toMap()
        }
        // The lock keeps the epoch check and the swap from interleaving with remember.
        synchronized(this) {
            if (cache.epoch == epoch) held = Held(epoch, texts)
        }
    }

    fun <T : Any> read(deserializer: DeserializationStrategy<T>, name: String): T? {
        // A copy held from an earlier epoch reads as absent, never as stale data.
        val shown = held.takeIf { it.epoch == cache.epoch } ?: return null
        val text = shown.texts[PREFIX + name] ?: return null
        return try {
            contractJson.decodeFromString(deserializer, text)
        } catch (failure: IllegalArgumentException) {
            cache.logger.warning(
                "sync_first_frame_unreadable",
                mapOf("key" to name),
            )
            null
        }
    }

    fun ticket(): Long = cache.ticket()

    suspend fun <T> write(
        serializer: SerializationStrategy<T>,
        value: T,
        name: String,
        ticket: Long,
    ) {
        // Captured before encoding so a write that outlives an epoch change is not remembered.
        val epoch = cache.epoch
        val text = try {
            contractJson.encodeToString(serializer, value)
        } catch (failure: SerializationException) {
            cache.logger.warning("sync_first_frame_write_failed", mapOf("key" to name))
            return
        }
        // Memory is updated only when the disk write reports success.
        if (withContext(io) { cache.writeText(PREFIX + name, text, ticket) }) {
            remember(epoch, PREFIX + name, text)
        }
    }

    private fun remember(epoch: Long, key: String, text: String) {
        synchronized(this) {
            if (cache.epoch != epoch) return
            // A copy from another epoch is replaced rather than merged into.
            val base = held.takeIf { it.epoch == epoch }?.texts.orEmpty()
            held = Held(epoch, base + (key to text))
        }
    }

    private class Held(val epoch: Long, val texts: Map<String, String>)

    companion object {
        const val PREFIX = "first-frame-"
        private const val NONE = -1L
    }
}
