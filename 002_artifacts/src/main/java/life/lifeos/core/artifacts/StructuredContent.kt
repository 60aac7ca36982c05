package life.lifeos.core.artifacts

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi

/**
 * Resolves a structured artifact's content for the renderer.
 *
 * Synchronous hits first (an already decoded value, the byte cache, or the
 * inline snapshot); otherwise bytes already on disk; otherwise one fetch,
 * decoded and remembered for the next lookup.
 *
 * Failures degrade to [StructuredPhase.Failed] — a card that cannot load must
 * never take the transcript down.
 */
class StructuredContent(
    private val api: MessengerApi,
    private val downloads: ArtifactDownloads,
    private val logger: Logger,
) {

    private val cache = StructuredContentCache()

    /** Decoded phases, keyed by [decodedKey]. */
    private val decoded = MemoryLru<String, StructuredPhase<*>>(capacity = DECODED)

    private val restored = MutableStateFlow(0)

    /**
     * Bumped by [connectionRestored], so observers can re-resolve content
     * after a reconnect.
     */
    val reconnects: StateFlow<Int> = restored.asStateFlow()

    /**
     * Each call moves to a new value, so collectors see every reconnect.
     */
    fun connectionRestored() = restored.update { it + 1 }

    fun <Payload : Any> cached(
        artifact: RoomArtifact,
        schema: StructuredSchema<Payload>,
    ): StructuredPhase<Payload>? {
        val key = decodedKey(artifact, schema)
        decoded.get(key)?.let {
            @Suppress("UNCHECKED_CAST")
            return it as StructuredPhase<Payload>
        }

        // The byte cache wins over the inline snapshot. Returning null tells the caller to load
        // asynchronously.
        val bytes = cache.get(artifact) ?: artifact.inlineText?.encodeToByteArray() ?: run {
            return null // nothing available synchronously
        }
        // Fallback results are remembered too, so the same bytes are not decoded twice.
        return decode(bytes, schema).also { decoded.set(key, it) }
    }

    suspend fun <Payload : Any> load(
        roomId: String,
        artifact: RoomArtifact,
        schema: StructuredSchema<Payload>,
    ): StructuredPhase<Payload> =
        restored(artifact, schema) ?: fetched(roomId, artifact, schema)

    /**
     * Bytes already on disk, decoded on the IO dispatcher. `null` means go
     * and fetch.
     */
    private suspend fun <Payload : Any> restored(
        artifact: RoomArtifact,
        schema: StructuredSchema<Payload>,
    ): StructuredPhase<Payload>? = withContext(Dispatchers.IO) {
        stored(artifact)
            ?.let { bytes -> decode(bytes, schema) }
            ?.also { decoded.set(decodedKey(artifact, schema), it) }
    }

    /**
     * Fetch, decode, and keep. Failures other than cancellation are logged
     * and degrade to [StructuredPhase.Failed].
     */
    private suspend fun <Payload : Any> fetched(
        roomId: String,
        artifact: RoomArtifact,
        schema: StructuredSchema<Payload>,
    ): StructuredPhase<Payload> = try {
        // Ticket taken before the fetch and handed to the store with the bytes.
        val ticket = downloads.clearingTicket()
        val bytes = api.artifactContent(
            roomId = roomId,
            artifactId = artifact.id,
            download = false,
        ).body

        // The in-memory copy is kept even when persisting is skipped or fails.
        cache.store(artifact, bytes)
        keep(artifact, bytes, ticket)

        decode(bytes, schema).also { decoded.set(decodedKey(artifact, schema), it) }
    } catch (cancelled: CancellationException) {
        // Must stay ahead of the generic catch, which would otherwise turn cancellation into a
        // cached-looking Failed card instead of stopping the caller.
        throw cancelled
    } catch (failure: Exception) {
        logger.warning(
            name = "artifact_content_failed",
            fields = mapOf(
                "type" to ArtifactType.of(artifact),
                "reason" to ApiError.wrap(failure).logReason,
            ),
        )
        // Failed is never put in the decoded cache, so the next load tries the fetch again.
        StructuredPhase.Failed
    }


    /** Drops the in-memory byte cache and the decoded values. */
    fun clear() {
        cache.clear()
        // Persisted bytes are untouched, so the next load can restore from disk.
        decoded.clear()
    }

    /**
     * Any change to the content hash, inline snapshot, schema name or max version gives a new key,
     * so stale decodes are simply missed. A missing inline snapshot contributes "null".
     */
    private fun decodedKey(artifact: RoomArtifact, schema: StructuredSchema<*>): String =
        "${artifact.id}:${artifact.sha256}:${artifact.inlineText?.hashCode()}:" +
            "${schema.serializer.descriptor.serialName}:${schema.maxVersion}"

    /** Persisted content; a hit is also put in the in-memory cache. */
    private fun stored(artifact: RoomArtifact): ByteArray? {
        // No cache key counts as a miss, which sends load to fetch.
        val key = ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Content) ?: return null

        return downloads.stored(key)?.also { cache.store(artifact, it) }
    }

    /**
     * Best-effort: oversized bodies are not persisted, and a storage error is
     * logged rather than failing the card. `withContext` rethrows
     * cancellation.
     */
    private suspend fun keep(artifact: RoomArtifact, bytes: ByteArray, ticket: Long) {
        // 262_144 is 256 × 1024, so a body of exactly 256 KiB is still persisted.
        if (bytes.size > STORED_LIMIT_BYTES) return
        // Without a cache key nothing is persisted, and stored() will also miss, so later loads
        // fetch again.
        val cacheKey = ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Content) ?: return
        try {
            withContext(Dispatchers.IO) { downloads.store(bytes, cacheKey, ticket) }
        } catch (failure: ArtifactStorageError) {
            logger.warning(
                name = "artifact_content_store_failed",
                fields = mapOf("type" to ArtifactType.of(artifact), "reason" to failure.reason),
            )
        }
    }

    private fun <Payload : Any> decode(
        bytes: ByteArray,
        schema: StructuredSchema<Payload>,
    ): StructuredPhase<Payload> {
        val outcome = StructuredPayload.decode(schema.serializer, bytes, schema.maxVersion)
        return when (outcome) {
            is StructuredPayload.Outcome.Decoded -> StructuredPhase.Ready(outcome.payload)
            is StructuredPayload.Outcome.Fallback -> StructuredPhase.Fallback(outcome.reason, outcome.schemaVersion)
        }
    }

    private companion object {
        const val STORED_LIMIT_BYTES = 262_144
        const val DECODED = 64
    }
}
