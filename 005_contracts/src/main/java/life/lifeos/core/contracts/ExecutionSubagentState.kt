/*
 * Models a subagent's state as a fixed set of named states plus an Unknown holder, each carrying
 * the raw string used when serialized.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ExecutionSubagentStateSerializer::class)
sealed interface ExecutionSubagentState {
    val raw: String

    data object Running : ExecutionSubagentState { override val raw = "running" }
    data object Interrupting : ExecutionSubagentState { override val raw = "interrupting" }
    data object Done : ExecutionSubagentState { override val raw = "done" }
    data object Failed : ExecutionSubagentState { override val raw = "failed" }
    data object Interrupted : ExecutionSubagentState { override val raw = "interrupted" }
    /**
     * Keeps any unrecognised string, so it reads back unchanged through raw instead of being lost.
     */
    data class Unknown(override val raw: String) : ExecutionSubagentState

    companion object {
        /**
         * of searches this list in order. A new state object must be listed here, or its string
         * maps to Unknown. For example, of("done") gives Done, and of("paused") gives
         * Unknown("paused").
         */
        val known: List<ExecutionSubagentState> = listOf(
            Running, Interrupting, Done, Failed, Interrupted,
        )

        // Values not in the known set are kept as Unknown instead of failing.
        fun of(raw: String): ExecutionSubagentState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
