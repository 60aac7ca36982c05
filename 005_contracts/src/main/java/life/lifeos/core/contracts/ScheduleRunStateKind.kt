/*
 * Models schedule run state kinds as an open set: one fixed object per known wire string, plus a
 * catch-all that keeps any other string in raw instead of rejecting it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Open enum for schedule run state kinds; unrecognised wire values are kept as [Unknown]. */
@Serializable(with = ScheduleRunStateKindSerializer::class)
sealed interface ScheduleRunStateKind {
    val raw: String

    data object Executed : ScheduleRunStateKind { override val raw = "executed" }

    data object PendingPublication : ScheduleRunStateKind { override val raw = "pending_publication" }

    data object Delivered : ScheduleRunStateKind { override val raw = "delivered" }

    data object ExecutionFailed : ScheduleRunStateKind { override val raw = "execution_failed" }

    data object PublicationFailed : ScheduleRunStateKind { override val raw = "publication_failed" }

    data object Unbound : ScheduleRunStateKind { override val raw = "unbound" }

    /** The literal wire value "unknown", as opposed to an unrecognised value. */
    data object UnknownValue : ScheduleRunStateKind { override val raw = "unknown" }

    data class Unknown(override val raw: String) : ScheduleRunStateKind

    companion object {
        /**
         * Every fixed object must be listed here, since one left out would decode as Unknown.
         */
        val known: List<ScheduleRunStateKind> = listOf(
            Executed,
            PendingPublication,
            Delivered,
            ExecutionFailed,
            PublicationFailed,
            Unbound,
            UnknownValue,
        )

        /**
         * Linear search where the first match wins: "delivered" gives Delivered, "unknown" gives
         * UnknownValue, and "archived" gives Unknown("archived"); matching is exact and
         * case-sensitive.
         */
        fun of(raw: String): ScheduleRunStateKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
