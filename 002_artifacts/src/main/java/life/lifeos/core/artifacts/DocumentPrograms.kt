package life.lifeos.core.artifacts

import life.lifeos.core.contracts.ArtifactDocument
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.artifactDocument

/** Reads one structured artifact's document. A held document of the
 * artifact's current revision is reused without refetching; otherwise the
 * held revision is sent along and kept when the server returns nothing.
 *
 * The known set is a memory LRU of at most KNOWN documents. */
class DocumentPrograms(private val api: MessengerApi) {
    private val known = MemoryLru<String, ArtifactDocument>(KNOWN)

    suspend fun read(roomId: String, artifact: RoomArtifact): ArtifactDocument {
        val shown = known[artifact.id]
        shown?.let { if (it.revision == artifact.document?.revision) return it }
        // A null reply with nothing held throws here, which reaches the caller as a failure.
        return (api.artifactDocument(roomId, artifact.id, shown?.revision)
            ?: checkNotNull(shown))
            .also { known[artifact.id] = it }
    }

    /** A held document ONLY while it belongs to this exact revision. */
    fun held(artifact: RoomArtifact): ArtifactDocument? = known[artifact.id]?.takeIf { it.revision == artifact.document?.revision }

    /**
     * Drops every held document, so each next read refetches without a held revision.
     */
    fun forget() = known.clear()

    private companion object {
        const val KNOWN = 16
    }
}
