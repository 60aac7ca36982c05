/*
 * Tool-call kinds form an open set: Tool and Reply are fixed, and Unknown keeps any other raw
 * string so it is not lost.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = RoomExecutionToolCallKindSerializer::class)
sealed interface RoomExecutionToolCallKind {
    val raw: String

    data object Tool : RoomExecutionToolCallKind { override val raw = "tool" }
    data object Reply : RoomExecutionToolCallKind { override val raw = "reply" }

    data class Unknown(override val raw: String) : RoomExecutionToolCallKind

    companion object {
        val known: List<RoomExecutionToolCallKind> = listOf(Tool, Reply)
        /**
         * Matching is exact and case-sensitive, so "TOOL" yields Unknown("TOOL"); any new object
         * must also be added to known.
         */
        fun of(raw: String): RoomExecutionToolCallKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
