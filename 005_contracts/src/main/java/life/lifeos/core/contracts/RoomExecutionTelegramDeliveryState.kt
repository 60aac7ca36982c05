/*
 * Models a delivery state as an open set: six fixed states each carry a raw string, and any other
 * string is kept as Unknown instead of being rejected. of() maps a raw string back to a state by
 * matching it against the known list, and serialization goes through a custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RoomExecutionTelegramDeliveryStateSerializer::class)
sealed interface RoomExecutionTelegramDeliveryState {
    val raw: String

    data object Queued : RoomExecutionTelegramDeliveryState {
        override val raw: String = "queued"
        override fun toString(): String = "Queued"
    }

    data object Dispatching : RoomExecutionTelegramDeliveryState {
        override val raw: String = "dispatching"
        override fun toString(): String = "Dispatching"
    }

    data object Delivered : RoomExecutionTelegramDeliveryState {
        override val raw: String = "delivered"
        override fun toString(): String = "Delivered"
    }

    data object NotSent : RoomExecutionTelegramDeliveryState {
        override val raw: String = "not_sent"
        override fun toString(): String = "NotSent"
    }

    data object Refused : RoomExecutionTelegramDeliveryState {
        override val raw: String = "refused"
        override fun toString(): String = "Refused"
    }

    data object Uncertain : RoomExecutionTelegramDeliveryState {
        override val raw: String = "uncertain"
        override fun toString(): String = "Uncertain"
    }

    /**
     * Keeps unrecognized raw values so they survive a round trip; two Unknowns are equal when
     * their raw text is equal.
     */
    data class Unknown(override val raw: String) : RoomExecutionTelegramDeliveryState

    companion object {
        /**
         * A new fixed state must also be listed here, or of() returns Unknown for its raw value.
         */
        val known: List<RoomExecutionTelegramDeliveryState> = listOf(
            Queued,
            Dispatching,
            Delivered,
            NotSent,
            Refused,
            Uncertain,
        )

        /**
         * Matching is exact and case-sensitive: "refused" yields Refused, while "Refused" yields
         * Unknown("Refused").
         */
        fun of(raw: String): RoomExecutionTelegramDeliveryState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
