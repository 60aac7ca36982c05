package life.lifeos.core.navigation

/**
 * Экран начала нового чата. [accountId] — под каким аккаунтом (null — активный).
 */
data class TelegramNewChatRoute(val accountId: String? = null) : Route
