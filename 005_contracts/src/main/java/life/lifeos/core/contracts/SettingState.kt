/*
 * Models a change's lifecycle as five fixed states plus Unknown, which keeps any other raw string.
 * of turns text into a state and raw turns it back, so unrecognized text is preserved unchanged
 * rather than rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** The change lifecycle. Open string set. */
@Serializable(with = SettingStateSerializer::class)
sealed interface SettingState {
    val raw: String

    data object Edit : SettingState { override val raw = "edit" }
    data object Proposal : SettingState { override val raw = "proposal" }
    data object Applied : SettingState { override val raw = "applied" }
    data object Declined : SettingState { override val raw = "declined" }
    data object Undone : SettingState { override val raw = "undone" }

    data class Unknown(override val raw: String) : SettingState

    companion object {
        val known: List<SettingState> = listOf(Edit, Proposal, Applied, Declined, Undone)

        /**
         * Matching is exact and case-sensitive: "undone" gives Undone, but "Undone" gives
         * Unknown("Undone").
         */
        fun of(raw: String): SettingState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
