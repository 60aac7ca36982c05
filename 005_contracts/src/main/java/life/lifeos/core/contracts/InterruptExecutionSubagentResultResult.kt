/*
 * Models an open set of results for interrupting a subagent. It has two known values plus Unknown,
 * which keeps any other string, so of() returns a value for every input.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = InterruptExecutionSubagentResultResultSerializer::class)
sealed interface InterruptExecutionSubagentResultResult {
    val raw: String

    data object Requested : InterruptExecutionSubagentResultResult {
        override val raw: String = "requested"
    }

    data object AlreadyFinished : InterruptExecutionSubagentResultResult {
        override val raw: String = "already_finished"
    }

    data class Unknown(override val raw: String) : InterruptExecutionSubagentResultResult

    companion object {
        val known: List<InterruptExecutionSubagentResultResult> = listOf(
            Requested,
            AlreadyFinished,
        )
        /**
         * Matches raw exactly against each known value's raw, so "requested" gives Requested,
         * while "Requested" gives Unknown("Requested").
         */
        fun of(raw: String): InterruptExecutionSubagentResultResult =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
