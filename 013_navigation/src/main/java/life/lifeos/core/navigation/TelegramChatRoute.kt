package life.lifeos.core.navigation

/**
 * Экран самого чата. [peer] — ключ чата.
 * `messageId` — опциональный якорь: сообщение, на котором открыть чат
 * (null — без якоря).
 * `accountId` — какой аккаунт открыт; null — использовать активный.
 *
 * `topicId` — id топика форума, если чат
 * открыт из вкладки «Топики» ([TelegramTopicsRoute]); null — обычный
 * (не-форум) поток сообщений.
 */
data class TelegramChatRoute(
    val peer: String,
    val messageId: Long? = null,
    val accountId: String? = null,
    val topicId: Long? = null,
) : Route {
    /** Ключ чата для пушей: `telegram-<peer>`. */
    val pushRoomId: String
        get() = "telegram-$peer"
}
