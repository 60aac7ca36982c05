/*
 * Maps a raw attachment origin string to one of three fixed values, or to Unknown carrying the
 * string unchanged, so unrecognised values are kept.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Attachment origin.
 */
@Serializable(with = TelegramAttachmentSourceSerializer::class)
sealed interface TelegramAttachmentSource {
    val raw: String

    data object Upload : TelegramAttachmentSource { override val raw = "upload" }
    data object Session : TelegramAttachmentSource { override val raw = "session" }
    data object Artifact : TelegramAttachmentSource { override val raw = "artifact" }
    data class Unknown(override val raw: String) : TelegramAttachmentSource

    companion object {
        val known: List<TelegramAttachmentSource> = listOf(Upload, Session, Artifact)
        /**
         * Matching is exact and case-sensitive, so "Upload" yields Unknown; a new fixed object
         * must also be added to known.
         */
        fun of(raw: String): TelegramAttachmentSource = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
