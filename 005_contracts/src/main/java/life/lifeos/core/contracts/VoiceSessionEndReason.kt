/*
 * Models why a voice session ended as an open set, where each known reason is a singleton carrying
 * its wire string in raw and any other string becomes Unknown wrapping it. Decoding goes through
 * of, which scans known for a matching raw. Encoding reads raw, so Unknown keeps the original
 * string. The annotation routes kotlinx.serialization through VoiceSessionEndReasonSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Why a voice session attempt stopped. Raw values that are not in [known]
 * are kept as [Unknown].
 */
@Serializable(with = VoiceSessionEndReasonSerializer::class)
sealed interface VoiceSessionEndReason {
    /**
     * The exact wire string, which of compares case-sensitively, so each known object needs a
     * distinct value.
     */
    val raw: String

    data object UserEnded : VoiceSessionEndReason { override val raw = "user_ended" }
    data object ConversationEnded : VoiceSessionEndReason { override val raw = "conversation_ended" }
    data object SessionLimit : VoiceSessionEndReason { override val raw = "session_limit" }
    data object QuotaExhausted : VoiceSessionEndReason { override val raw = "quota_exhausted" }
    data object Idle : VoiceSessionEndReason { override val raw = "idle" }
    data object UserAbsent : VoiceSessionEndReason { override val raw = "user_absent" }
    data object ClientNetworkLost : VoiceSessionEndReason { override val raw = "client_network_lost" }
    data object RelayUnavailable : VoiceSessionEndReason { override val raw = "relay_unavailable" }
    data object RoomClosed : VoiceSessionEndReason { override val raw = "room_closed" }
    data object ConnectionLost : VoiceSessionEndReason { override val raw = "connection_lost" }
    data object Superseded : VoiceSessionEndReason { override val raw = "superseded" }
    data object SignedOut : VoiceSessionEndReason { override val raw = "signed_out" }
    data object RoomUnavailable : VoiceSessionEndReason { override val raw = "room_unavailable" }
    data object TenantInactive : VoiceSessionEndReason { override val raw = "tenant_inactive" }
    data object AgentUnavailable : VoiceSessionEndReason { override val raw = "agent_unavailable" }
    data object ProviderFailed : VoiceSessionEndReason { override val raw = "provider_failed" }
    data object MediaFailed : VoiceSessionEndReason { override val raw = "media_failed" }
    data object Interrupted : VoiceSessionEndReason { override val raw = "interrupted" }
    data object Maintenance : VoiceSessionEndReason { override val raw = "maintenance" }
    /**
     * Equality compares raw, so two Unknowns built from the same string are equal.
     */
    data class Unknown(override val raw: String) : VoiceSessionEndReason

    companion object {
        /**
         * This is the lookup table for of. An object defined above but missing here would decode
         * as Unknown, and if two entries shared a raw, the first would win.
         */
        val known: List<VoiceSessionEndReason> = listOf(
            UserEnded,
            ConversationEnded,
            SessionLimit,
            QuotaExhausted,
            Idle,
            UserAbsent,
            ClientNetworkLost,
            RelayUnavailable,
            RoomClosed,
            ConnectionLost,
            Superseded,
            SignedOut,
            RoomUnavailable,
            TenantInactive,
            AgentUnavailable,
            ProviderFailed,
            MediaFailed,
            Interrupted,
            Maintenance,
        )

        /**
         * This is a linear search over known. For example, of("idle") returns Idle, while
         * of("Idle") returns Unknown("Idle").
         */
        fun of(raw: String): VoiceSessionEndReason =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
