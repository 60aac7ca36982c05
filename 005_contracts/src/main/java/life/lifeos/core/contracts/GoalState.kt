package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum for goal lifecycle state.
 *
 * The known states are listed as constants; any other value arrives as
 * [Unknown].
 */
@Serializable(with = GoalStateSerializer::class)
sealed interface GoalState {
    val raw: String

    data object Active : GoalState {
        override val raw = "active"
    }
    data object Paused : GoalState {
        override val raw = "paused"
    }
    data object Done : GoalState {
        override val raw = "done"
    }
    data object Cleared : GoalState {
        override val raw = "cleared"
    }
    data object Unavailable : GoalState {
        override val raw = "unavailable"
    }
    /**
     * Holds the unrecognized string as received, so raw still reports it.
     */
    data class Unknown(override val raw: String) : GoalState

    companion object {
        /**
         * A state missing from this list decodes as Unknown even though it is declared above.
         */
        val known: List<GoalState> = listOf(Active, Paused, Done, Cleared, Unavailable)
        /**
         * The match is exact: "Active" yields Unknown("Active"), not Active.
         */
        fun of(raw: String): GoalState =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
