/*
 * Converts attachment drafts to and from a flat record that can be serialized, keeping only the
 * `state`, `reason`, `artifact` and `readyAt` fields needed to rebuild each draft. `of` flattens a
 * draft's state into these fields, and `draft()` rebuilds the state from them. The round trip
 * loses information: upload progress is dropped, and an offline failure comes back as a fresh
 * upload.
 */
package life.lifeos.feature.conversation.composer

import java.io.File
import java.time.Instant
import java.time.format.DateTimeParseException
import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.RoomArtifact

/** One draft attachment in serializable form; see [AttachmentDraft]. */
@Serializable
internal data class StoredAttachment(
    val id: String,
    val path: String,
    val name: String,
    val mime: String,
    val bytes: Long,
    val artifact: RoomArtifact? = null,
    /** ISO-8601 instant; null until Ready. */
    val readyAt: String? = null,
    /** [PENDING] or [REFUSED]; ignored once [artifact] is set. */
    val state: String? = null,
    val reason: String? = null,
) {
    /** [readyAt] parsed, or [Instant.EPOCH] when missing or unparseable. */
    val readyInstant: Instant
        get() = try {
            // A missing value falls through the elvis to EPOCH, so a Ready record saved without a
            // timestamp still rebuilds with a non-null instant.
            readyAt?.let { Instant.parse(it) } ?: Instant.EPOCH
        } catch (e: DateTimeParseException) {
            // Only parse errors are absorbed here, so a malformed stored string degrades to EPOCH
            // instead of failing the rebuild.
            Instant.EPOCH
        }

    fun draft(): AttachmentDraft = AttachmentDraft(
        id = id,
        file = File(path),
        name = name,
        mime = mime,
        bytes = bytes,
        state = when {
            artifact != null -> AttachmentDraft.State.Ready(
                artifact,
                readyInstant,
            )
            // A refused record saved without a reason rebuilds as `Failed("")`.
            state == REFUSED -> AttachmentDraft.State.Failed(reason.orEmpty())
            else -> AttachmentDraft.State.Uploading(0.0)
        },
    )

    companion object {
        // These exact strings are what gets persisted. Renaming REFUSED would make older refused
        // records fall to the else branch and come back as uploads.
        const val PENDING = "pending"
        const val REFUSED = "refused"

        // Upload progress from Uploading is not stored, so any draft that is still uploading comes
        // back at 0.0.
        fun of(draft: AttachmentDraft): StoredAttachment? = when (val s = draft.state) {
            is AttachmentDraft.State.Ready -> StoredAttachment(
                id = draft.id,
                path = draft.file.path,
                name = draft.name,
                mime = draft.mime,
                bytes = draft.bytes,
                artifact = s.artifact,
                readyAt = s.readyAt?.toString(),
            )
            // Offline failures are kept as pending; any other failure is stored as refused with its reason.
            is AttachmentDraft.State.Failed -> StoredAttachment(
                id = draft.id,
                path = draft.file.path,
                name = draft.name,
                mime = draft.mime,
                bytes = draft.bytes,
                state = if (s.offline) PENDING else REFUSED,
                reason = s.reason.takeUnless { s.offline },
            )
            is AttachmentDraft.State.Uploading -> StoredAttachment(
                id = draft.id, path = draft.file.path, name = draft.name,
                mime = draft.mime, bytes = draft.bytes, state = PENDING,
            )
        }
    }
}
