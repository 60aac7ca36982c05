package life.lifeos.core.realtime

import life.lifeos.core.contracts.TelegramCallSignalEvent
import life.lifeos.core.contracts.TelegramCallUpdate

/**
 * A live-relay event for a Telegram call: either the coalesced call state, or a call
 * signal.
 */
sealed interface TelegramCallEvent {
    /** The account the event belongs to. */
    val accountId: String

    /** The coalesced call state. */
    data class State(val update: TelegramCallUpdate) : TelegramCallEvent {
        /**
         * Read from the payload, so it can never disagree with the update's account.
         */
        override val accountId: String get() = update.accountId
    }

    /** A call signal. */
    data class Signal(val event: TelegramCallSignalEvent) : TelegramCallEvent {
        /**
         * Same for signals: the account comes from the event itself.
         */
        override val accountId: String get() = event.accountId
    }
}
