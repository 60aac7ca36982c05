/*
 * Models a Telegram media kind as a fixed set of known objects plus an Unknown wrapper, so any raw
 * wire string maps to a value. The serializer decodes through of() and encodes raw, so strings
 * round-trip unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Telegram media kind. Open enum: unrecognised [raw] values round-trip
 * unchanged as [Unknown] (see [TelegramMediaKindSerializer]).
 */
@Serializable(with = TelegramMediaKindSerializer::class)
public sealed interface TelegramMediaKind {
    /**
     * Wire string, written back as is when encoding, including for Unknown.
     */
    public val raw: String

    public data object Photo : TelegramMediaKind { override val raw: String = "photo" }
    public data object Video : TelegramMediaKind { override val raw: String = "video" }
    public data object RoundVideo : TelegramMediaKind { override val raw: String = "round_video" }
    public data object Voice : TelegramMediaKind { override val raw: String = "voice" }
    public data object Audio : TelegramMediaKind { override val raw: String = "audio" }
    public data object Document : TelegramMediaKind { override val raw: String = "document" }
    public data object Sticker : TelegramMediaKind { override val raw: String = "sticker" }
    public data object Animation : TelegramMediaKind { override val raw: String = "animation" }
    public data object Location : TelegramMediaKind { override val raw: String = "location" }
    public data object Contact : TelegramMediaKind { override val raw: String = "contact" }
    public data object Poll : TelegramMediaKind { override val raw: String = "poll" }
    public data object Other : TelegramMediaKind { override val raw: String = "other" }

    /** Forward-compat "open enum" bucket: preserves unknown wire raws losslessly. */
    public data class Unknown(override val raw: String) : TelegramMediaKind

    public companion object {
        /**
         * Lookup table for of(). A new object that is not added here decodes as Unknown, even when
         * its raw matches.
         */
        public val known: List<TelegramMediaKind> = listOf(
            Photo, Video, RoundVideo, Voice, Audio, Document, Sticker,
            Animation, Location, Contact, Poll, Other,
        )

        /**
         * Linear scan where the first match wins: "voice" gives Voice and "story" gives
         * Unknown("story"). Matching is case-sensitive, so "Photo" becomes Unknown.
         */
        public fun of(raw: String): TelegramMediaKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
