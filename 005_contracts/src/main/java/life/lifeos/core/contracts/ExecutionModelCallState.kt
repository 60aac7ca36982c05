/*
 * Models a call's lifecycle state as a fixed set of singletons plus a catch-all that keeps any
 * other raw string. The companion's of turns raw text into a state, and the serializer is given of
 * and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open set of execution-model-call lifecycle states.
 *
 * [UnknownValue] is the known state whose raw value is "unknown"; raw values
 * that match no known state are kept as [Unknown].
 */
@Serializable(with = ExecutionModelCallStateSerializer::class)
sealed interface ExecutionModelCallState {
    val raw: String

    data object Running : ExecutionModelCallState {
        override val raw: String = "running"
        override fun toString(): String = "Running"
    }

    data object Completed : ExecutionModelCallState {
        override val raw: String = "completed"
        override fun toString(): String = "Completed"
    }

    data object Failed : ExecutionModelCallState {
        override val raw: String = "failed"
        override fun toString(): String = "Failed"
    }

    data object Cancelled : ExecutionModelCallState {
        override val raw: String = "cancelled"
        override fun toString(): String = "Cancelled"
    }

    /**
     * Because of checks the known list first, the literal "unknown" resolves to this object and
     * never to Unknown.
     */
    data object UnknownValue : ExecutionModelCallState {
        override val raw: String = "unknown"
        override fun toString(): String = "UnknownValue"
    }

    /**
     * Holds raw values that match no known state. For example, of("paused") gives
     * Unknown("paused"), and its raw is still "paused".
     */
    data class Unknown(override val raw: String) : ExecutionModelCallState

    companion object {
        /**
         * A new state must be added here, or of returns Unknown for its raw value.
         */
        val known: List<ExecutionModelCallState> =
            listOf(Running, Completed, Failed, Cancelled, UnknownValue)

        fun of(raw: String): ExecutionModelCallState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
