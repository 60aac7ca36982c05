/*
 * Models a composer attachment as file metadata plus a sealed upload state. The derived properties
 * read that state, so an artifact id exists only once the draft is Ready.
 */
package life.lifeos.feature.conversation.composer

import java.io.File
import java.time.Instant

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.feature.conversation.logic.AttachmentCandidate

/** One staged or live attachment, uploading, ready, or failed. */
internal data class AttachmentDraft(
    val id: String,
    val file: File,
    val name: String,
    val mime: String,
    val bytes: Long,
    val state: State,
) {
    /**
     * Null while the draft is Uploading or Failed.
     */
    val artifactId
        get() = (state as? State.Ready)?.artifact?.id

    val isUploading
        get() = state is State.Uploading

    /**
     * Matches on the MIME prefix alone, so both "image/png" and "image/svg+xml" count as images.
     */
    val isImage
        get() = mime.startsWith("image/")

    /**
     * Builds a new candidate each time from the name, mime and size, leaving out the file and
     * state.
     */
    val candidate
        get() = AttachmentCandidate(name = name, mime = mime, bytes = bytes)

    sealed interface State {
        data class Uploading(
            val fraction: Double,
        ) : State

        data class Ready(
            val artifact: RoomArtifact,
            val readyAt: Instant? = null,
        ) : State

        data class Failed(
            val reason: String,
            val offline: Boolean = false,
        ) : State
    }
}
