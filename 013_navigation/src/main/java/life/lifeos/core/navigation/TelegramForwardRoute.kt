package life.lifeos.core.navigation

/**
 * Пересылка выбранных сообщений из открытого чата [peer] в другой Telegram-чат.
 * [messageIds] — выбранное сообщение или пачка; непустой список гарантирован как
 * инвариант (иначе не из чего пересылать).
 */
data class TelegramForwardRoute(
    val peer: String,
    val messageIds: List<Long>,
    val accountId: String? = null,
) : Route {
    /**
     * An empty list throws IllegalArgumentException at construction, so no route without messages
     * exists.
     */
    init {
        require(messageIds.isNotEmpty()) { "пересылка — хотя бы одно сообщение" }
    }
}
