/*
 * Pick outcome status as a string-backed sealed type with four known values, plus Unknown, which
 * keeps any unrecognized string so new statuses still decode.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = VoiceModePickResultStatusSerializer::class)
public sealed interface VoiceModePickResultStatus {
    public val raw: String

    public data object Sent : VoiceModePickResultStatus { override val raw: String = "sent" }
    public data object Cancelled : VoiceModePickResultStatus { override val raw: String = "cancelled" }
    public data object Stale : VoiceModePickResultStatus { override val raw: String = "stale" }
    public data object Invalid : VoiceModePickResultStatus { override val raw: String = "invalid" }
    public data class Unknown(override val raw: String) : VoiceModePickResultStatus

    public companion object {
        public val known: List<VoiceModePickResultStatus> = listOf(Sent, Cancelled, Stale, Invalid)
        /**
         * Exact string lookup over known, so "stale" yields Stale while "expired" yields
         * Unknown("expired").
         */
        public fun of(raw: String): VoiceModePickResultStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
