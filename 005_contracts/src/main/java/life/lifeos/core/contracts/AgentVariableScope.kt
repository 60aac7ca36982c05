/*
 * Represents a scope as an open set of raw strings: two known objects, plus Unknown for anything
 * else, so unrecognised values are kept rather than rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = AgentVariableScopeSerializer::class)
sealed interface AgentVariableScope {
    val raw: String

    data object Agent : AgentVariableScope { override val raw: String = "agent" }
    data object Owner : AgentVariableScope { override val raw: String = "owner" }

    /** Forward-compatibility: an unrecognised raw value decodes here. */
    data class Unknown(override val raw: String) : AgentVariableScope

    companion object {
        val known: List<AgentVariableScope> = listOf(Agent, Owner)
        /**
         * Exact, case-sensitive match, so "Owner" yields Unknown("Owner").
         */
        fun of(raw: String): AgentVariableScope = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
