/*
 * Models an open set of attachment modes, each carrying a raw string, so values outside the four
 * known objects become Unknown instead of failing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TelegramAttachmentModeSerializer::class)
sealed interface TelegramAttachmentMode {
    val raw: String

    data object Auto : TelegramAttachmentMode {
        override val raw: String = "auto"
    }

    data object Voice : TelegramAttachmentMode {
        override val raw: String = "voice"
    }

    data object File : TelegramAttachmentMode {
        override val raw: String = "file"
    }

    data object Video : TelegramAttachmentMode {
        override val raw: String = "video"
    }

    data class Unknown(override val raw: String) : TelegramAttachmentMode

    companion object {
        /**
         * This is the lookup table for of, so a new mode object missing from it would come back as
         * Unknown.
         */
        val known: List<TelegramAttachmentMode> = listOf(
            Auto,
            Voice,
            File,
            Video,
        )

        /**
         * The match is exact and case-sensitive: "voice" gives Voice, but "Voice" gives
         * Unknown("Voice").
         */
        fun of(raw: String): TelegramAttachmentMode =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
