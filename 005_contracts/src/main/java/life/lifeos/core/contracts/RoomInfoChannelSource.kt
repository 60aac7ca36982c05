package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Source channel of a room.
 * Values not known to this version are kept as [Unknown].
 */
@Serializable(with = RoomInfoChannelSourceSerializer::class)
sealed interface RoomInfoChannelSource {

    val raw: String

    data object Instagram : RoomInfoChannelSource {
        override val raw: String = "instagram"
    }

    data object Facebook : RoomInfoChannelSource {
        override val raw: String = "facebook"
    }

    data object Whatsapp : RoomInfoChannelSource {
        override val raw: String = "whatsapp"
    }

    /**
     * Source value unknown to this app version.
     */
    data class Unknown(override val raw: String) : RoomInfoChannelSource

    companion object {
        /**
         * A new source object must be listed here, or of() decodes it as Unknown.
         */
        val known = listOf(
            Instagram,
            Facebook,
            Whatsapp,
        )

        /**
         * Unmatched strings become Unknown holding the raw text, so decoding never fails on a new
         * source.
         */
        fun of(raw: String): RoomInfoChannelSource {
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }
    }
}
