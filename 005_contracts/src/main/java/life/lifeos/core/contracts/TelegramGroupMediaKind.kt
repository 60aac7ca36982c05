/*
 * Models a Telegram media kind as an open set: eight fixed objects, each with its own string, plus
 * Unknown, which keeps any other string as it arrived. The companion's of turns a string into a
 * kind, and the annotated serializer handles conversion.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** What a Telegram media message carries. */
@Serializable(with = TelegramGroupMediaKindSerializer::class)
sealed interface TelegramGroupMediaKind {
    /**
     * The exact string that of matches against. For Unknown it is the string that was received, so
     * unrecognised values are kept.
     */
    val raw: String

    data object Photo : TelegramGroupMediaKind {
        override val raw = "photo"

        override fun toString(): String = "Photo"
    }

    data object Video : TelegramGroupMediaKind {
        override val raw = "video"

        override fun toString(): String = "Video"
    }

    data object Animation : TelegramGroupMediaKind {
        override val raw = "animation"

        override fun toString(): String = "Animation"
    }

    data object Document : TelegramGroupMediaKind {
        override val raw = "document"

        override fun toString(): String = "Document"
    }

    data object Audio : TelegramGroupMediaKind {
        override val raw = "audio"

        override fun toString(): String = "Audio"
    }

    data object Voice : TelegramGroupMediaKind {
        override val raw = "voice"

        override fun toString(): String = "Voice"
    }

    data object Sticker : TelegramGroupMediaKind {
        override val raw = "sticker"

        override fun toString(): String = "Sticker"
    }

    /**
     * Other is a fixed kind for the string "other". It is separate from Unknown, which covers
     * strings that are not in known.
     */
    data object Other : TelegramGroupMediaKind {
        override val raw = "other"

        override fun toString(): String = "Other"
    }

    /**
     * As a data class, two Unknowns are equal when their raw strings are equal. For example,
     * of("gif") gives Unknown("gif").
     */
    data class Unknown(override val raw: String) : TelegramGroupMediaKind

    companion object {
        /**
         * Lookup list for of. A new fixed kind must be added here too, or of will return Unknown
         * for its string.
         */
        val known: List<TelegramGroupMediaKind> = listOf(
            Photo, Video, Animation, Document, Audio, Voice, Sticker, Other,
        )

        /**
         * Case-sensitive match on raw: of("video") returns Video, while of("Video") returns
         * Unknown("Video").
         */
        fun of(raw: String): TelegramGroupMediaKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
