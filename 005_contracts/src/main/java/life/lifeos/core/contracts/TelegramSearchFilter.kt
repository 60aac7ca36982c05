package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A message-search filter, an open value serialized as its raw string.
 */
@Serializable(with = TelegramSearchFilterSerializer::class)
public sealed interface TelegramSearchFilter {
    /** The raw filter string. */
    public val raw: String

    /**
     * Raw strings must stay unique among the known filters, since of returns the first match in
     * list order. An Unknown built directly with a known raw string never equals that object.
     */
    public data object PhotoVideo : TelegramSearchFilter {
        override val raw: String = "photo_video"
    }

    public data object Photo : TelegramSearchFilter {
        override val raw: String = "photo"
    }

    public data object Video : TelegramSearchFilter {
        override val raw: String = "video"
    }

    public data object Document : TelegramSearchFilter {
        override val raw: String = "document"
    }

    public data object Link : TelegramSearchFilter {
        override val raw: String = "link"
    }

    public data object Audio : TelegramSearchFilter {
        override val raw: String = "audio"
    }

    public data object Voice : TelegramSearchFilter {
        override val raw: String = "voice"
    }

    public data object Gif : TelegramSearchFilter {
        override val raw: String = "gif"
    }

    /** The raw string for a not-yet-known value, preserved verbatim. */
    public data class Unknown(override val raw: String) : TelegramSearchFilter

    /**
     * Every known object must also be listed in known; otherwise of returns Unknown for its raw
     * string, and a decoded value would not equal the object.
     */
    public companion object {
        /** The known (non-[Unknown]) filters. */
        public val known: List<TelegramSearchFilter> = listOf<TelegramSearchFilter>(
            PhotoVideo,
            Photo,
            Video,
            Document,
            Link,
            Audio,
            Voice,
            Gif,
        )

        /** Maps a raw string to a filter, or [Unknown] if it is not recognized. */
        public fun of(raw: String): TelegramSearchFilter = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
