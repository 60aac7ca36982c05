/*
 * Models the reason a client gives for ending a voice session as an open set: six fixed objects
 * carry known wire strings, and any other string is kept verbatim in Unknown so it survives a
 * round trip. Serialization goes through EndVoiceSessionRequestReasonSerializer, which decodes
 * with of and encodes with raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = EndVoiceSessionRequestReasonSerializer::class)
sealed interface EndVoiceSessionRequestReason {
    val raw: String

    data object UserEnded : EndVoiceSessionRequestReason {
        override val raw = "user_ended"
    }

    data object Interrupted : EndVoiceSessionRequestReason {
        override val raw = "interrupted"
    }

    data object SignedOut : EndVoiceSessionRequestReason {
        override val raw = "signed_out"
    }

    data object MediaFailed : EndVoiceSessionRequestReason {
        override val raw = "media_failed"
    }

    data object ClientNetworkLost : EndVoiceSessionRequestReason {
        override val raw = "client_network_lost"
    }

    data object RelayUnavailable : EndVoiceSessionRequestReason {
        override val raw = "relay_unavailable"
    }

    /** Any raw value not matching one of the known reasons. */
    data class Unknown(override val raw: String) : EndVoiceSessionRequestReason

    companion object {
        val known: List<EndVoiceSessionRequestReason> = listOf(
            UserEnded,
            Interrupted,
            SignedOut,
            MediaFailed,
            ClientNetworkLost,
            RelayUnavailable,
        )

        /**
         * Scans known in order with exact, case-sensitive matching; for example "signed_out"
         * yields SignedOut, while "timeout" yields Unknown("timeout").
         */
        fun of(raw: String): EndVoiceSessionRequestReason =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
