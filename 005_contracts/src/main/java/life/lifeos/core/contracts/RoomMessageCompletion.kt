/*
 * Models a completion as an open set: two known singleton values plus Unknown, which keeps any
 * other raw string instead of rejecting it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RoomMessageCompletionSerializer::class)
sealed interface RoomMessageCompletion {
    val raw: String

    data object Cancelled : RoomMessageCompletion {
        override val raw: String = "cancelled"
    }

    data object Uncertain : RoomMessageCompletion {
        override val raw: String = "uncertain"
    }

    data class Unknown(override val raw: String) : RoomMessageCompletion

    companion object {
        val known: List<RoomMessageCompletion> =
            listOf(
                Cancelled,
                Uncertain,
            )

        /**
         * Matching is exact, so "cancelled" gives Cancelled but "Cancelled" becomes
         * Unknown("Cancelled").
         */
        fun of(raw: String): RoomMessageCompletion = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
