package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Invitation lifecycle state.
 *
 * Open enum: a raw value that matches none of the known states is kept as
 * [Unknown] instead of failing.
 */
@Serializable(with = InvitationStateSerializer::class)
sealed interface InvitationState {
    /**
     * This is the wire string. Unknown returns its input, so unrecognized values encode back
     * unchanged.
     */
    val raw: String

    data object Pending : InvitationState { override val raw = "pending" }
    data object Accepted : InvitationState { override val raw = "accepted" }
    data object Revoked : InvitationState { override val raw = "revoked" }
    data object Expired : InvitationState { override val raw = "expired" }

    data class Unknown(
        override val raw: String,
    ) : InvitationState

    companion object {
        val known: List<InvitationState> = listOf(Pending, Accepted, Revoked, Expired)

        /**
         * The match is exact and case-sensitive, so "Pending" becomes Unknown; unmatched values
         * keep their original text.
         */
        fun of(raw: String): InvitationState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
