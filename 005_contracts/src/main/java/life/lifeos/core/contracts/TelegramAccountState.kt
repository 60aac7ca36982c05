/*
 * Represents account states as an open set: five fixed objects each carry a raw string, and of
 * keeps any unmatched string in Unknown, so new server values still parse.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TelegramAccountStateSerializer::class)
sealed interface TelegramAccountState {
    val raw: String

    data object Unavailable : TelegramAccountState {
        override val raw: String = "unavailable"
    }

    data object Disconnected : TelegramAccountState {
        override val raw: String = "disconnected"
    }

    data object Connected : TelegramAccountState {
        override val raw: String = "connected"
    }

    data object Disconnecting : TelegramAccountState {
        override val raw: String = "disconnecting"
    }

    data object Revoked : TelegramAccountState {
        override val raw: String = "revoked"
    }

    data class Unknown(override val raw: String) : TelegramAccountState

    companion object {
        /**
         * of only matches objects listed here, so an object left out of this list would parse as
         * Unknown.
         */
        val known: List<TelegramAccountState> = listOf(
            Unavailable,
            Disconnected,
            Connected,
            Disconnecting,
            Revoked
        )

        /**
         * The match is exact and case-sensitive, so "Connected" gives Unknown("Connected") rather
         * than Connected.
         */
        fun of(raw: String): TelegramAccountState = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
