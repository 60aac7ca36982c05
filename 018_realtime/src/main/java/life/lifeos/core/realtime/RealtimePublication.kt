package life.lifeos.core.realtime

import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.TelegramCallSignalEvent
import life.lifeos.core.contracts.TelegramCallUpdate

/**
 * What a realtime publication carries, dispatched on which kind of thing arrived.
 */
sealed interface RealtimePublication {
    /**
     * Wraps a RealtimeHint; Telegram call updates travel as TelegramCall instead.
     */
    data class Hint(val hint: RealtimeHint) : RealtimePublication
    /**
     * Qualified because, inside this interface, the simple name CallSignal would resolve to this
     * nested class.
     */
    data class CallSignal(val signal: life.lifeos.core.contracts.CallSignal) : RealtimePublication

    /** A Telegram call update, carried separately from a [Hint]. */
    data class TelegramCall(val update: TelegramCallUpdate) : RealtimePublication

    /** A Telegram call signal event. */
    data class TelegramCallSignal(val event: TelegramCallSignalEvent) : RealtimePublication

    /** Not acted on, with the reason why. */
    data class Ignored(val reason: String) : RealtimePublication
}
