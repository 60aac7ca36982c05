/*
 * Maps each status string to a singleton state, or to an Unknown that holds the string, so raw on
 * the result always gives back the input.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Task-proposal lifecycle. Open: unrecognised values become [Unknown]. */
@Serializable(with = TaskProposalStatusSerializer::class)
sealed interface TaskProposalStatus {
    data object Queued : TaskProposalStatus { override val raw = "queued" }
    data object Running : TaskProposalStatus { override val raw = "running" }
    data object Completed : TaskProposalStatus { override val raw = "completed" }
    data object Failed : TaskProposalStatus { override val raw = "failed" }
    data object Uncertain : TaskProposalStatus { override val raw = "uncertain" }
    data class Unknown(override val raw: String) : TaskProposalStatus

    val raw: String

    companion object {
        /**
         * Unknown is left out of this list because its raw differs per instance.
         */
        val known: List<TaskProposalStatus> = listOf(Queued, Running, Completed, Failed, Uncertain)
        /**
         * The match is exact and case-sensitive, so "Queued" becomes Unknown("Queued").
         */
        fun of(raw: String): TaskProposalStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
