package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Why outbound send over this link is paused. An open enum: raw values that
 * match no known reason are kept as [Unknown].
 */
@Serializable(with = HermesLinkOutboundPauseReasonSerializer::class)
sealed interface HermesLinkOutboundPauseReason {
    val raw: String

    data object Owner : HermesLinkOutboundPauseReason {
        override val raw = "owner"
    }
    data object PeerUnauthorized : HermesLinkOutboundPauseReason {
        override val raw = "peer_unauthorized"
    }
    /**
     * Carries any unrecognised raw value, so it is kept rather than rejected.
     */
    data class Unknown(override val raw: String) : HermesLinkOutboundPauseReason

    companion object {
        // The known set in declaration order; lookups are first-match.
        val known: List<HermesLinkOutboundPauseReason> =
            listOf(Owner, PeerUnauthorized)

        /**
         * Known raw values always map to their shared object, never to Unknown; any other string
         * becomes Unknown.
         */
        fun of(raw: String): HermesLinkOutboundPauseReason =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
