/*
 * Models an open set of incoming file kinds, where five fixed objects each carry a raw string and
 * any other string is kept in Unknown, so the companion's of() never rejects input.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = CompanyTelegramIncomingFileKindSerializer::class)
public sealed interface CompanyTelegramIncomingFileKind {
    public val raw: String

    public data object Photo : CompanyTelegramIncomingFileKind {
        override val raw: String = "photo"
    }

    public data object Video : CompanyTelegramIncomingFileKind {
        override val raw: String = "video"
    }

    public data object Document : CompanyTelegramIncomingFileKind {
        override val raw: String = "document"
    }

    public data object Audio : CompanyTelegramIncomingFileKind {
        override val raw: String = "audio"
    }

    public data object Voice : CompanyTelegramIncomingFileKind {
        override val raw: String = "voice"
    }

    /**
     * Holds any raw value that no entry in known matches, and matching is exact and
     * case-sensitive, so "Photo" lands here.
     */
    public data class Unknown(
        override val raw: String,
    ) : CompanyTelegramIncomingFileKind

    public companion object {
        /**
         * Sets the lookup order for of(), so "sticker" matches nothing here and becomes
         * Unknown("sticker").
         */
        public val known: List<CompanyTelegramIncomingFileKind> = listOf(
            Photo,
            Video,
            Document,
            Audio,
            Voice,
        )

        /** Resolves a raw value to a known kind, or wraps it in [Unknown]. */
        public fun of(raw: String): CompanyTelegramIncomingFileKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
