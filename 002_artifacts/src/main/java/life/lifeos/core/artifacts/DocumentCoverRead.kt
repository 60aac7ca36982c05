package life.lifeos.core.artifacts

import life.lifeos.core.contracts.ArtifactDocument

/**
 * A cover read that exists for one room at one revision.
 */
class DocumentCoverRead(
    val key: List<String>,
    val load: DocumentCoverLoad,
) {
    companion object {
        /**
         * A viewing without a document uses an empty revision, so all such reads of one viewing
         * share a key.
         */
        fun key(origin: ArtifactViewing): List<String> =
            listOf(origin.roomId, origin.id, origin.artifact.document?.revision ?: "")

        /** What the cover should show: a read for another key falls back to the held document. */
        fun shown(
            read: DocumentCoverRead?,
            key: List<String>,
            held: ArtifactDocument?,
        ): DocumentCoverLoad? = when {
            // A read for any other key is ignored, even a failed one, and the held document shows
            // instead.
            read != null && read.key == key -> read.load
            held != null -> DocumentCoverLoad.Ready(held)
            else -> null
        }
    }
}
