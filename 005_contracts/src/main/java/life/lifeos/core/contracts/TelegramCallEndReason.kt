/*
 * Models a Telegram call end reason as an open set: six fixed cases plus Unknown, which keeps any
 * other raw string so it can be written back unchanged. Serialization goes through
 * TelegramCallEndReasonSerializer, which decodes with of and encodes raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Reason a Telegram call ended. Unrecognised raw values are kept as [Unknown].
 */
@Serializable(with = TelegramCallEndReasonSerializer::class)
sealed interface TelegramCallEndReason {
    /**
     * Exact wire string written on encode and matched on decode.
     */
    val raw: String

    data object Hangup : TelegramCallEndReason {
        override val raw: String = "hangup"
    }

    data object Busy : TelegramCallEndReason {
        override val raw: String = "busy"
    }

    data object Missed : TelegramCallEndReason {
        override val raw: String = "missed"
    }

    data object Declined : TelegramCallEndReason {
        override val raw: String = "declined"
    }

    data object Disconnect : TelegramCallEndReason {
        override val raw: String = "disconnect"
    }

    data object Failed : TelegramCallEndReason {
        override val raw: String = "failed"
    }

    data class Unknown(override val raw: String) : TelegramCallEndReason

    companion object {
        val known: List<TelegramCallEndReason> = listOf(Hangup, Busy, Missed, Declined, Disconnect, Failed)

        /**
         * Case-sensitive match: "busy" gives Busy, but "BUSY" gives Unknown("BUSY").
         */
        fun of(raw: String): TelegramCallEndReason = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
