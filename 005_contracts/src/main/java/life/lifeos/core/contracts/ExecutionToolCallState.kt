/*
 * Models a tool call's state as an open set: three fixed objects plus Unknown for any other
 * string, all mapped through raw by a custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ExecutionToolCallStateSerializer::class)
sealed interface ExecutionToolCallState {
    val raw: String

    data object Running : ExecutionToolCallState {
        override val raw = "running"
    }

    data object Done : ExecutionToolCallState {
        override val raw = "done"
    }

    data object Failed : ExecutionToolCallState {
        override val raw = "failed"
    }

    /**
     * Building Unknown("done") directly gives a value unequal to Done; of never does this.
     */
    data class Unknown(override val raw: String) : ExecutionToolCallState

    companion object {
        /**
         * Each raw value here is distinct, so of matches at most one entry.
         */
        val known: List<ExecutionToolCallState> = listOf(Running, Done, Failed)

        // Falls back to Unknown so that unrecognised values survive a round trip.
        fun of(raw: String): ExecutionToolCallState =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
