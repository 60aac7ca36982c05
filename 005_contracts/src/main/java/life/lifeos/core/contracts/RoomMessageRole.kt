/*
 * Models a message role as an open set: two known roles, plus Unknown, which keeps any other raw
 * string instead of rejecting it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RoomMessageRoleSerializer::class)
sealed interface RoomMessageRole {
    val raw: String

    data object User : RoomMessageRole {
        override val raw: String = "user"
    }

    data object Assistant : RoomMessageRole {
        override val raw: String = "assistant"
    }

    data class Unknown(override val raw: String) : RoomMessageRole

    companion object {
        val known: List<RoomMessageRole> = listOf(User, Assistant)

        /**
         * Exact, case-sensitive match on raw; for example "system" yields Unknown("system").
         */
        fun of(raw: String): RoomMessageRole = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
