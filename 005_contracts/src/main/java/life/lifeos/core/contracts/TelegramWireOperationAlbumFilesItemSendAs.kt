/*
 * Models the send-as choice for an album file as an open enum: three fixed singletons carry the
 * known raw strings, and any other string is kept in Unknown so it round-trips unchanged. Decoding
 * goes through of, which searches the companion's known list, and the serializer attached to the
 * interface routes values through it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum: unknown raw values pass through [Unknown].
 */
@Serializable(with = TelegramWireOperationAlbumFilesItemSendAsSerializer::class)
public sealed interface TelegramWireOperationAlbumFilesItemSendAs {
    public data object Photo : TelegramWireOperationAlbumFilesItemSendAs {
        override val raw: String = "photo"
        override fun toString(): String = "Photo"
    }

    public data object Video : TelegramWireOperationAlbumFilesItemSendAs {
        override val raw: String = "video"
        override fun toString(): String = "Video"
    }

    public data object Document : TelegramWireOperationAlbumFilesItemSendAs {
        override val raw: String = "document"
        override fun toString(): String = "Document"
    }

    public data class Unknown(public override val raw: String) : TelegramWireOperationAlbumFilesItemSendAs

    public companion object {
        public val known: List<TelegramWireOperationAlbumFilesItemSendAs> = listOf(Photo, Video, Document)

        /**
         * Matching is exact and case-sensitive, so "Photo" yields Unknown("Photo") rather than
         * Photo.
         */
        public fun of(raw: String): TelegramWireOperationAlbumFilesItemSendAs =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }

    public val raw: String
}
