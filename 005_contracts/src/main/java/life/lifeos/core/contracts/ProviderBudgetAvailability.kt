/*
 * Models a provider budget's availability as an open set of states keyed by wire string; of maps
 * each string to a known state or wraps it in Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ProviderBudgetAvailabilitySerializer::class)
sealed interface ProviderBudgetAvailability {
    val raw: String

    /**
     * UnknownValue is the known state for the wire string "unknown", separate from Unknown, which
     * carries unrecognised strings.
     */
    data object UnknownValue : ProviderBudgetAvailability { override val raw = "unknown" }
    data object Active : ProviderBudgetAvailability { override val raw = "active" }
    data object Exhausted : ProviderBudgetAvailability { override val raw = "exhausted" }
    data object Expired : ProviderBudgetAvailability { override val raw = "expired" }
    data class Unknown(override val raw: String) : ProviderBudgetAvailability

    companion object {
        val known: List<ProviderBudgetAvailability> = listOf(UnknownValue, Active, Exhausted, Expired)
        /**
         * Matching is exact and case-sensitive: "active" gives Active, while "Active" or "paused"
         * gives Unknown with that string.
         */
        fun of(raw: String): ProviderBudgetAvailability = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
