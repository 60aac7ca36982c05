/*
 * Models agent kinds as an open set: known raw strings map to singleton objects, and any other
 * string becomes Unknown carrying that string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** Kind of agent in the room. Open: unrecognised values are kept as [Unknown]. */
@Serializable(with = RoomAgentKindSerializer::class)
sealed interface RoomAgentKind {
    val raw: String

    data object Main : RoomAgentKind {
        override val raw = "main"
    }
    data object Agent : RoomAgentKind {
        override val raw = "agent"
    }
    data class Unknown(override val raw: String) : RoomAgentKind

    companion object {
        val known: List<RoomAgentKind> = listOf(Agent, Main)
        /**
         * Matching is exact and case-sensitive, so "Main" finds no match and yields
         * Unknown("Main").
         */
        fun of(raw: String): RoomAgentKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
