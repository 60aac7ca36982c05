/*
 * Decodes a kind string to one of six fixed singletons or, for any other string, to Unknown
 * holding it, so unseen values survive a round trip.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Vocabulary for a room agent activity's `kind`. */
@Serializable(with = RoomAgentActivityKindSerializer::class)
sealed interface RoomAgentActivityKind {
    /**
     * raw is both the encoded form and the key that decoding matches against.
     */
    val raw: String
    data object Queued : RoomAgentActivityKind { override val raw = "queued" }
    data object Thinking : RoomAgentActivityKind { override val raw = "thinking" }
    data object Typing : RoomAgentActivityKind { override val raw = "typing" }
    data object Tool : RoomAgentActivityKind { override val raw = "tool" }
    data object AwaitingInput : RoomAgentActivityKind { override val raw = "awaiting_input" }
    data object Stopping : RoomAgentActivityKind { override val raw = "stopping" }
    /** Forward-compat fallback: unknown values keep their raw string. */
    data class Unknown(override val raw: String) : RoomAgentActivityKind

    companion object {
        /**
         * A kind missing from this list decodes as Unknown.
         */
        val known: List<RoomAgentActivityKind> = listOf(Queued, Thinking, Typing, Tool, AwaitingInput, Stopping)
        /**
         * Matching is exact and case-sensitive: "thinking" gives Thinking, while "Thinking" gives
         * Unknown("Thinking").
         */
        fun of(raw: String): RoomAgentActivityKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
