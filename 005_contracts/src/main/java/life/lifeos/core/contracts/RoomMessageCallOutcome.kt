/*
 * Turns call-outcome strings into one of three fixed objects, or into an Unknown holding any other
 * string, so raw always gives back the original text; the serializer named above relies on of and
 * raw for the two directions.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Outcome of a call; unrecognised wire values are kept as [Unknown]. */
@Serializable(with = RoomMessageCallOutcomeSerializer::class)
sealed interface RoomMessageCallOutcome {
    val raw: String

    data object Completed : RoomMessageCallOutcome {
        override val raw = "completed"
    }

    data object Missed : RoomMessageCallOutcome {
        override val raw = "missed"
    }

    data object Declined : RoomMessageCallOutcome {
        override val raw = "declined"
    }

    data class Unknown(
        override val raw: String,
    ) : RoomMessageCallOutcome

    companion object {
        val known: List<RoomMessageCallOutcome> = listOf(Completed, Missed, Declined)

        /**
         * The match is exact and case-sensitive, so "Missed" becomes Unknown("Missed") rather than
         * Missed.
         */
        fun of(raw: String): RoomMessageCallOutcome = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
