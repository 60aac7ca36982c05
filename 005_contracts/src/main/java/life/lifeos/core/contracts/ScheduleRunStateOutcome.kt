package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Open enum for schedule run state outcomes; unrecognised wire values are kept as [Unknown]. */
@Serializable(with = ScheduleRunStateOutcomeSerializer::class)
sealed interface ScheduleRunStateOutcome {
    val raw: String

    data object Ok : ScheduleRunStateOutcome { override val raw = "ok" }

    data object Error : ScheduleRunStateOutcome { override val raw = "error" }

    data class Unknown(override val raw: String) : ScheduleRunStateOutcome

    companion object {
        /**
         * Lookup table for of(). An outcome object left out of this list decodes as Unknown.
         */
        val known: List<ScheduleRunStateOutcome> = listOf(Ok, Error)

        /**
         * Matching is exact and case-sensitive, so "OK" becomes Unknown("OK").
         */
        fun of(raw: String): ScheduleRunStateOutcome = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
