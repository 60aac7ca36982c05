/*
 * Models the confirm-result status as an open set: the two known raw strings map to singleton
 * objects, and any other string is kept as Unknown instead of being rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = VoiceModeConfirmResultStatusSerializer::class)
public sealed interface VoiceModeConfirmResultStatus {
    public val raw: String

    public data object Correcting : VoiceModeConfirmResultStatus {
        override val raw: String = "correcting"
    }

    public data object Stale : VoiceModeConfirmResultStatus {
        override val raw: String = "stale"
    }

    public data class Unknown(override val raw: String) : VoiceModeConfirmResultStatus

    public companion object {
        public val known: List<VoiceModeConfirmResultStatus> = listOf(
            Correcting,
            Stale,
        )

        /**
         * Searches known in order, so of("stale") returns Stale while of("done") returns
         * Unknown("done").
         */
        public fun of(raw: String): VoiceModeConfirmResultStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
