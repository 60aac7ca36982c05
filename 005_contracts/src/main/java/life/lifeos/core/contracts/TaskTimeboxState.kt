/*
 * Models timebox state as an open set: three known states plus Unknown, which keeps any
 * unrecognized raw string so it is not lost when read.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TaskTimeboxStateSerializer::class)
sealed interface TaskTimeboxState {
    val raw: String

    data object Active : TaskTimeboxState {
        override val raw = "active"
        override fun toString() = "Active"
    }

    data object Future : TaskTimeboxState {
        override val raw = "future"
        override fun toString() = "Future"
    }

    data object Closed : TaskTimeboxState {
        override val raw = "closed"
        override fun toString() = "Closed"
    }

    data class Unknown(override val raw: String) : TaskTimeboxState

    companion object {
        val known: List<TaskTimeboxState> = listOf(Active, Future, Closed)
        /**
         * Matching compares raw with ==, so it is case-sensitive: "ACTIVE" matches no known state
         * and becomes Unknown("ACTIVE").
         */
        fun of(raw: String): TaskTimeboxState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
