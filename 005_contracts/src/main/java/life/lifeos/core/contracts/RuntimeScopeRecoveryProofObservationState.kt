/*
 * Models an open set of connection states: two fixed singletons, plus Unknown carrying any other
 * raw string. The custom serializer handles encoding, and of maps raw text back to a state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeScopeRecoveryProofObservationStateSerializer::class)
sealed interface RuntimeScopeRecoveryProofObservationState {
    /**
     * The wire text. For Unknown it is whatever string was decoded.
     */
    val raw: String

    data object Connected : RuntimeScopeRecoveryProofObservationState {
        override val raw: String = "connected"
        override fun toString(): String = "Connected"
    }

    data object Disconnected : RuntimeScopeRecoveryProofObservationState {
        override val raw: String = "disconnected"
        override fun toString(): String = "Disconnected"
    }

    /**
     * Example: of("paused") yields Unknown("paused"), and its raw is still "paused".
     */
    data class Unknown(override val raw: String) : RuntimeScopeRecoveryProofObservationState

    companion object {
        /**
         * Only these are matched by of, so Unknown never equals a listed raw value.
         */
        val known: List<RuntimeScopeRecoveryProofObservationState> = listOf(
            Connected,
            Disconnected,
        )

        // Falls back to Unknown so unrecognised values survive a round trip.
        fun of(raw: String): RuntimeScopeRecoveryProofObservationState =
            known.firstOrNull { it.raw == raw }
                ?: Unknown(raw)

    }
}
