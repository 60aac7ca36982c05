package life.lifeos.core.navigation

/**
 * Вкладка «Топики» открытого
 * чата [peer] — список топиков его форума.
 */
data class TelegramTopicsRoute(val peer: String, val accountId: String? = null) : Route
