package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Identifiers for sticker sets.
 *
 * Serialized as the [raw] string. [Unknown] carries any id that is not one of
 * the [known] sets, so unrecognised ids still round-trip.
 */
@Serializable(with = StickerSetIdSerializer::class)
sealed interface StickerSetId {
    /** The stable string identifier, e.g. `"faces"`. */
    val raw: String

    data object Faces : StickerSetId {
        /**
         * Changing raw changes the serialized id.
         */
        override val raw: String = "faces"
    }

    data object Animals : StickerSetId {
        override val raw: String = "animals"
    }

    data object Food : StickerSetId {
        override val raw: String = "food"
    }

    /** A sticker set this protocol version does not know about. */
    data class Unknown(override val raw: String) : StickerSetId

    companion object {
        /**
         * A set left out of this list decodes as Unknown.
         */
        val known: List<StickerSetId> = listOf(Faces, Animals, Food)

        /**
         * An Unknown holding a known raw value would not equal that object, so build ids through
         * this function rather than calling Unknown directly.
         */
        fun of(raw: String): StickerSetId = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
