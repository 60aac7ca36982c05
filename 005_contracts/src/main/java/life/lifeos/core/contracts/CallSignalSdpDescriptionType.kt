package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * SDP description type discriminator. Ships the closed core pair
 * (offer / answer) and an `Unknown` escape hatch that carries any other
 * raw value unchanged.
 */
@Serializable(with = CallSignalSdpDescriptionTypeSerializer::class)
public sealed interface CallSignalSdpDescriptionType {
    /**
     * Exact wire string, which the serializer writes back verbatim for every variant.
     */
    public val raw: String

    public data object Offer : CallSignalSdpDescriptionType {
        override val raw: String = "offer"
    }

    public data object Answer : CallSignalSdpDescriptionType {
        override val raw: String = "answer"
    }

    public data class Unknown(override val raw: String) : CallSignalSdpDescriptionType

    public companion object {
        public val known: List<CallSignalSdpDescriptionType> = listOf(
            Offer,
            Answer,
        )

        /**
         * Match is exact and case-sensitive, so "Offer" decodes to Unknown("Offer") and re-encodes
         * unchanged.
         */
        public fun of(raw: String): CallSignalSdpDescriptionType =
            known.firstOrNull { k -> k.raw == raw } ?: Unknown(raw)
    }
}
