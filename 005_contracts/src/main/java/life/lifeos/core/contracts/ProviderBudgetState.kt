/*
 * Models a provider budget's state as an open set: four known states carry fixed raw strings, and
 * any other string becomes Unknown holding that text instead of failing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ProviderBudgetStateSerializer::class)
sealed interface ProviderBudgetState {
    val raw: String

    data object Unobserved : ProviderBudgetState {
        override val raw: String = "unobserved"
    }

    data object Pending : ProviderBudgetState {
        override val raw: String = "pending"
    }

    data object Confirmed : ProviderBudgetState {
        override val raw: String = "confirmed"
    }

    data object Failed : ProviderBudgetState {
        override val raw: String = "failed"
    }

    data class Unknown(override val raw: String) : ProviderBudgetState

    companion object {
        /**
         * of searches only this list, so a new state object left out of it would come back as
         * Unknown.
         */
        val known: List<ProviderBudgetState> = listOf(Unobserved, Pending, Confirmed, Failed)

        fun of(raw: String): ProviderBudgetState {
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }

    }
}
