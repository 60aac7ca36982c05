/*
 * Models an open set of anomaly states: three fixed objects plus Unknown, which holds any
 * unrecognised raw string, so such values are kept rather than rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** ProviderKeyAnomalyState — 'orphan' | 'missing' | 'surplus', any other raw value becomes [Unknown]. */
@Serializable(with = ProviderKeyAnomalyStateSerializer::class)
sealed interface ProviderKeyAnomalyState {
    val raw: String

    data object Orphan : ProviderKeyAnomalyState {
        override val raw: String = "orphan"
    }

    data object Missing : ProviderKeyAnomalyState {
        override val raw: String = "missing"
    }

    data object Surplus : ProviderKeyAnomalyState {
        override val raw: String = "surplus"
    }

    data class Unknown(override val raw: String) : ProviderKeyAnomalyState

    companion object {
        val known: List<ProviderKeyAnomalyState> = listOf(Orphan, Missing, Surplus)

        /**
         * Matches by exact, case-sensitive comparison with each known raw value, so "Orphan"
         * becomes Unknown("Orphan"), not Orphan.
         */
        fun of(raw: String): ProviderKeyAnomalyState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
