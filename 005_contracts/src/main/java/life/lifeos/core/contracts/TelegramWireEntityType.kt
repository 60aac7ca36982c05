package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The `type` of a Telegram message entity, as an open enum keyed by the wire `type` string
 * ([raw]). The recognised types get their own object from [known]; anything else survives a
 * round trip via [Unknown] carrying the raw type string.
 */
@Serializable(with = TelegramWireEntityTypeSerializer::class)
public sealed interface TelegramWireEntityType {
    /**
     * The exact wire string, written back unchanged on encode.
     */
    public val raw: String

    /** `bold` */
    public data object Bold : TelegramWireEntityType { override val raw: String = "bold" }

    /** `italic` */
    public data object Italic : TelegramWireEntityType { override val raw: String = "italic" }

    /** `strikethrough` */
    public data object Strikethrough : TelegramWireEntityType { override val raw: String = "strikethrough" }

    /** `code` (inline code). */
    public data object Code : TelegramWireEntityType { override val raw: String = "code" }

    /** `pre` (a pre-formatted block). */
    public data object Pre : TelegramWireEntityType { override val raw: String = "pre" }

    /** `text_link` */
    public data object TextLink : TelegramWireEntityType { override val raw: String = "text_link" }

    /** `blockquote` (a block quotation). */
    public data object Blockquote : TelegramWireEntityType { override val raw: String = "blockquote" }

    /** A Telegram entity type this build does not recognise, kept so it round-trips. */
    public data class Unknown(override val raw: String) : TelegramWireEntityType

    public companion object {
        /**
         * This is the lookup table for [of]. An object left out of this list decodes as Unknown.
         * Unknown("bold") does not equal Bold.
         */
        public val known: List<TelegramWireEntityType> =
            listOf(Bold, Italic, Strikethrough, Code, Pre, TextLink, Blockquote)

        /**
         * Matching is exact and case-sensitive against [known]. A miss, including the empty
         * string, becomes Unknown, so this never throws: "bold" gives Bold and "spoiler" gives
         * Unknown("spoiler").
         */
        public fun of(raw: String): TelegramWireEntityType =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
