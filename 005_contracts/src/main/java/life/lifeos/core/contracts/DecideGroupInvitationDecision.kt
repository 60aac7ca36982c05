/*
 * Models a string-backed decision that maps known raw values to singleton cases and keeps any
 * other string as Unknown, so unrecognized values survive decoding and re-encode unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = DecideGroupInvitationDecisionSerializer::class)
sealed interface DecideGroupInvitationDecision {
    val raw: String

    data object Accept : DecideGroupInvitationDecision { override val raw = "accept" }
    data object Decline : DecideGroupInvitationDecision { override val raw = "decline" }

    data class Unknown(override val raw: String) : DecideGroupInvitationDecision

    companion object {
        val known: List<DecideGroupInvitationDecision> = listOf(Accept, Decline)

        /**
         * Matching is exact and case-sensitive, so "accept" yields Accept while "Accept" yields
         * Unknown("Accept").
         */
        fun of(raw: String): DecideGroupInvitationDecision =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
