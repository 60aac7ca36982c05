package life.lifeos.core.artifacts

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.observability.Logger

/**
 * Read the references of a room's site documents.
 *
 * Complete results are cached, keyed by room and by each document's id and
 * hash; decoding runs on the decoder dispatcher.
 */
internal class SiteReferences(
    private val downloads: ArtifactDownloads,
    private val logger: Logger,
    private val decoder: CoroutineDispatcher = Dispatchers.Default,
) {
    /**
     * Insertion order makes the first key the oldest entry, which is the one dropped. Every access
     * is synchronized on this map.
     */
    private val known = LinkedHashMap<String, Map<String, List<String>>>()

    fun known(
        artifacts: List<RoomArtifact>,
        roomId: String,
    ): Map<String, List<String>>? =
        synchronized(known) { known[key(artifacts, roomId)] }

    /**
     * Return the references of every document that could be read. A document
     * that fails is logged and left out, and keeps the result from being cached.
     */
    suspend fun read(
        artifacts: List<RoomArtifact>,
        roomId: String,
    ): Map<String, List<String>> {
        val found = linkedMapOf<String, List<String>>()
        var complete = true
        MessageArtifactPlan.siteDocuments(artifacts).forEach { document ->
            try {
                val bytes = downloads.content(roomId, document)
                found[document.id] =
                    withContext(decoder) {
                        SiteDocument.references(bytes.decodeToString())
                    }
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Exception) {
                complete = false
                logger.warning(
                    "site_references_failed",
                    mapOf(
                        "artifact" to document.id,
                        "reason" to failure.javaClass.simpleName,
                    ),
                )
            }
        }
        // Partial results are not cached, so a later read tries the failed documents again.
        if (complete) remember(key(artifacts, roomId), found)
        return found
    }

    private fun remember(
        key: String,
        found: Map<String, List<String>>,
    ) = synchronized(known) {
        // Removing before putting moves a rewritten key to the end, so it counts as the newest.
        known.remove(key)
        known[key] = found
        // Only one entry is added per call, so dropping the oldest keeps the size at CAPACITY.
        if (known.size > CAPACITY) known.remove(known.keys.first())
    }

    /**
     * For room "r1" with documents a@h1 and b@h2 the key is "r1:a@h1,b@h2". New content or a
     * changed document set changes the key.
     */
    private fun key(
        artifacts: List<RoomArtifact>,
        roomId: String,
    ) = MessageArtifactPlan
        .siteDocuments(artifacts)
        .joinToString(",", prefix = "$roomId:") {
            "${it.id}@${it.sha256}"
        }

    private companion object {
        /** Most cached results kept before the oldest is dropped. */
        private const val CAPACITY = 256
    }
}
