package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.flow.StateFlow

import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.telegram.TelegramMessageFeedState

/**
 * Holds read receipts back while the message feed has a `savedAt` set, and
 * sends them once it clears.
 */
class ChatReadGate(
    private val feed: StateFlow<TelegramMessageFeedState>,
    private val send: (TelegramMessage) -> Unit,
) {
    /** Ids of messages seen while the feed's `savedAt` was set. */
    private val held = hashSetOf<Long>()

    /**
     * The reader saw [message]. While the feed's `savedAt` is null it is sent
     * at once; otherwise its id is held until [follow] releases it.
     */
    fun saw(message: TelegramMessage) {
        if (feed.value.savedAt == null) {
            send(message)
        } else {
            // A set, so the same message seen twice is held and later sent only once.
            held += message.id
        }
    }

    /**
     * Collects the feed and, once its `savedAt` clears, sends the held messages
     * that are still in it. Never returns.
     */
    suspend fun follow() {
        feed.collect { state ->
            if (state.savedAt == null && held.isNotEmpty()) {
                // Copy before clearing so the filter still has the ids.
                val waiting = held.toSet()
                held.clear()
                // Held ids no longer in the feed are dropped without being sent.
                state.messages.filter { it.id in waiting }.forEach(send)
            }
        }
    }
}
