/*
 * Models the call lifecycle as fixed state objects plus an Unknown wrapper, so a raw string is
 * kept even when it is not recognised. The companion's of function turns a string into a state,
 * and its raw value turns it back; the custom serializer is given both.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Lifecycle of a Telegram call.
 *
 * Open enum: a raw value not in [TelegramCallState.Companion.known] is kept as [Unknown].
 */
@Serializable(with = TelegramCallStateSerializer::class)
sealed interface TelegramCallState {
    val raw: String

    data object Requested : TelegramCallState {
        override val raw = "requested"
    }

    data object Ringing : TelegramCallState {
        override val raw = "ringing"
    }

    data object Accepted : TelegramCallState {
        override val raw = "accepted"
    }

    data object Confirmed : TelegramCallState {
        override val raw = "confirmed"
    }

    data object Connected : TelegramCallState {
        override val raw = "connected"
    }

    data object Ended : TelegramCallState {
        override val raw = "ended"
    }

    data class Unknown(
        override val raw: String,
    ) : TelegramCallState

    companion object {
        val known: List<TelegramCallState> =
            listOf(Requested, Ringing, Accepted, Confirmed, Connected, Ended)

        /**
         * Scans the six known states in order and matches case-sensitively; for example "ringing"
         * gives Ringing, while "busy" gives Unknown("busy").
         */
        fun of(raw: String): TelegramCallState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
