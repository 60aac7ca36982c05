package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The status group a task sits in. A sealed interface rather than an enum so that raw values
 * outside the known set are kept as [Unknown] instead of failing.
 */
@Serializable(with = TaskStatusGroupSerializer::class)
sealed interface TaskStatusGroup {
    data object Triage : TaskStatusGroup {
        override val raw: String = "triage"
    }
    data object Backlog : TaskStatusGroup {
        override val raw: String = "backlog"
    }
    data object Unstarted : TaskStatusGroup {
        override val raw: String = "unstarted"
    }
    data object Started : TaskStatusGroup {
        override val raw: String = "started"
    }
    data object Completed : TaskStatusGroup {
        override val raw: String = "completed"
    }
    data object Canceled : TaskStatusGroup {
        override val raw: String = "canceled"
    }
    /**
     * The string "unknown" resolves to this object through [known], never to [Unknown].
     */
    data object UnknownValue : TaskStatusGroup {
        override val raw: String = "unknown"
    }
    /**
     * Holds any value outside [known]; as a data class, two with the same raw are equal.
     */
    data class Unknown(override val raw: String) : TaskStatusGroup

    val raw: String

    companion object {
        val known: List<TaskStatusGroup> =
            listOf(Triage, Backlog, Unstarted, Started, Completed, Canceled, UnknownValue)

        /**
         * Matching is exact and case-sensitive, so "Started" yields Unknown("Started").
         */
        fun of(raw: String): TaskStatusGroup = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
