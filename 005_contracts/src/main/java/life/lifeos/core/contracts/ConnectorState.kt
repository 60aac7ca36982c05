/*
 * Represents a connector's state as one of four known values or Unknown; the serializer named on
 * the interface converts it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ConnectorStateSerializer::class)
sealed interface ConnectorState {
    val raw: kotlin.String

    data object NotConnected : ConnectorState { override val raw = "not_connected" }
    data object Connected : ConnectorState { override val raw = "connected" }
    data object NeedsAttention : ConnectorState { override val raw = "needs_attention" }
    data object Unavailable : ConnectorState { override val raw = "unavailable" }

    /**
     * Keeps unrecognized strings; as a data class, two Unknowns with equal raw compare equal.
     */
    data class Unknown(override val raw: kotlin.String) : ConnectorState

    companion object {
        /**
         * Matching is exact, so of("needs_attention") gives NeedsAttention but "Connected" becomes
         * Unknown.
         */
        val known = listOf(NotConnected, Connected, NeedsAttention, Unavailable)

        // Values not in the known list are kept as Unknown instead of failing.
        fun of(raw: kotlin.String): ConnectorState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
