package life.lifeos.core.telegram

/** Where an intent keeps its key, and what becomes of it once it settles. */
interface TelegramIntents {
    /**
     * Intents are data values, equal when action and shape match.
     */
    fun key(intent: TelegramIntent): String
    fun settle(intent: TelegramIntent)
}
