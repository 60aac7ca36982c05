/*
 * Models an agent memory target as one of a fixed set of known string values. Any other string is
 * kept unchanged as Unknown, so it survives a round trip.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Memory target for the agent. Open enum: unrecognised values are kept as [Unknown]. */
@Serializable(with = AgentMemoryTargetSerializer::class)
sealed interface AgentMemoryTarget {
    val raw: String

    data object User : AgentMemoryTarget {
        override val raw = "user"

        override fun toString(): String = "User"
    }

    data object Memory : AgentMemoryTarget {
        override val raw = "memory"

        override fun toString(): String = "Memory"
    }

    data class Unknown(override val raw: String) : AgentMemoryTarget

    companion object {
        val known: List<AgentMemoryTarget> = listOf(User, Memory)

        /**
         * Matches raw exactly and case-sensitively against known, so "user" gives User while
         * "User" becomes Unknown("User").
         */
        fun of(raw: String): AgentMemoryTarget = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
