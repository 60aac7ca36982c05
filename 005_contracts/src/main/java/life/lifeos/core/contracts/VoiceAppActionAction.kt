/*
 * Models the action kind as four fixed raw strings plus an Unknown case that keeps any other
 * string, so reading a new value never fails.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = VoiceAppActionActionSerializer::class)
sealed interface VoiceAppActionAction {
    val raw: String
    data object Open : VoiceAppActionAction { override val raw: String = "open" }
    data object Back : VoiceAppActionAction { override val raw: String = "back" }
    data object SwitchSource : VoiceAppActionAction { override val raw: String = "switch_source" }
    data object Refuse : VoiceAppActionAction { override val raw: String = "refuse" }
    data class Unknown(override val raw: String) : VoiceAppActionAction

    companion object {
        /**
         * The match is exact and case-sensitive. For example, "Open" or "" becomes Unknown, which
         * keeps the raw text so it can be written back unchanged.
         */
        fun of(raw: String): VoiceAppActionAction = when (raw) {
            "open" -> Open
            "back" -> Back
            "switch_source" -> SwitchSource
            "refuse" -> Refuse
            else -> Unknown(raw)
        }
        /**
         * Holds only the four fixed cases. Unknown is left out because it has no single value.
         */
        val known: List<VoiceAppActionAction> = listOf(
            Open,
            Back,
            SwitchSource,
            Refuse,
        )
    }
}
