/*
 * Represents goal verdicts as eight fixed objects, each with its raw string, plus Unknown, which
 * carries any other string. Serialization goes through GoalVerdictSerializer, which is built from
 * of and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = GoalVerdictSerializer::class)
sealed interface GoalVerdict {
    val raw: String

    data object Continue : GoalVerdict {
        override val raw = "continue"
    }

    data object Done : GoalVerdict {
        override val raw = "done"
    }

    data object Blocked : GoalVerdict {
        override val raw = "blocked"
    }

    data object Wait : GoalVerdict {
        override val raw = "wait"
    }

    data object Waiting : GoalVerdict {
        override val raw = "waiting"
    }

    data object GateFailed : GoalVerdict {
        override val raw = "gate_failed"
    }

    data object Inactive : GoalVerdict {
        override val raw = "inactive"
    }

    data object Unavailable : GoalVerdict {
        override val raw = "unavailable"
    }

    data class Unknown(override val raw: String) : GoalVerdict

    companion object {
        /**
         * Lookup table for of: if an object is left out of this list, of returns Unknown for its
         * raw string instead of the object.
         */
        val known: List<GoalVerdict> = listOf(
            Continue,
            Done,
            Blocked,
            Wait,
            Waiting,
            GateFailed,
            Inactive,
            Unavailable,
        )

        /**
         * Scans known in order, so only listed objects can match: of("done") gives Done, while
         * of("paused") gives Unknown("paused").
         */
        fun of(raw: String): GoalVerdict = known.find { it.raw == raw } ?: Unknown(raw)

    }
}
