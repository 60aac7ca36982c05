/*
 * Models a schedule run's status as an open set: five fixed objects, each with its wire string in
 * raw, plus Unknown holding any other string. of matches a string against known and falls back to
 * Unknown, so unrecognized values keep their text and encode back unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The status enum for schedule-run lifecycle (queued, running, completed, failed, uncertain).
 *
 * Open-enum forward-compat: unknown values round-trip without loss.
 */
@Serializable(with = ScheduleRunStatusSerializer::class)
sealed interface ScheduleRunStatus {
    val raw: String

    data object Queued : ScheduleRunStatus {
        override val raw: String = "queued"
        /**
         * Prints the object name, not the wire string in raw.
         */
        override fun toString() = "Queued"
    }

    data object Running : ScheduleRunStatus {
        override val raw: String = "running"
        override fun toString() = "Running"
    }

    data object Completed : ScheduleRunStatus {
        override val raw: String = "completed"
        override fun toString() = "Completed"
    }

    data object Failed : ScheduleRunStatus {
        override val raw: String = "failed"
        override fun toString() = "Failed"
    }

    data object Uncertain : ScheduleRunStatus {
        override val raw: String = "uncertain"
        override fun toString() = "Uncertain"
    }

    data class Unknown(override val raw: String) : ScheduleRunStatus

    companion object {
        val known: List<ScheduleRunStatus> =
            listOf(Queued, Running, Completed, Failed, Uncertain)

        /**
         * Matching is exact and case-sensitive, so "Queued" becomes Unknown("Queued") rather than
         * Queued.
         */
        fun of(raw: String): ScheduleRunStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
