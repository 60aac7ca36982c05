package life.lifeos.core.telegram

import kotlinx.coroutines.flow.StateFlow

/**
 * The saved-messages chat store that chat-list surfaces read.
 */
interface TelegramSavedChats {
    /** The current saved chat. */
    val state: StateFlow<TelegramSavedChat?>

    /** Whether the saved chat is offered. */
    val offered: StateFlow<Boolean>

    /** Start the store. */
    suspend fun start()

    /** Stop the store. */
    fun stop()

    /** Optional warm-up; does nothing by default. */
    fun prime(): Unit = Unit
}
