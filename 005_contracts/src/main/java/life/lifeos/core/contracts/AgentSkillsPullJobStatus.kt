package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The status of an agent skills pull job.
 *
 * Unknown wire strings are preserved as [Unknown] and written back verbatim.
 */
@Serializable(with = AgentSkillsPullJobStatusSerializer::class)
sealed interface AgentSkillsPullJobStatus {
    val raw: String

    data object Pending : AgentSkillsPullJobStatus { override val raw = "pending" }
    data object Success : AgentSkillsPullJobStatus { override val raw = "success" }
    data object Failed  : AgentSkillsPullJobStatus { override val raw = "failed"  }

    /** A status string that is not among [known]. */
    data class Unknown(override val raw: String) : AgentSkillsPullJobStatus

    companion object {
        /**
         * A new status object must be listed here, or of() decodes its string as Unknown.
         */
        val known: List<AgentSkillsPullJobStatus> = listOf(Pending, Success, Failed)
        /**
         * Matching is exact and case-sensitive, so "Pending" or " pending" yields Unknown, not
         * Pending.
         */
        fun of(raw: String): AgentSkillsPullJobStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
