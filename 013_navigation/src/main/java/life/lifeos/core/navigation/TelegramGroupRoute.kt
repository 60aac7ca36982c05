package life.lifeos.core.navigation

/**
 * Управление группой/каналом. [peer] — ключ чата, [screen] — открываемый раздел.
 */
data class TelegramGroupRoute(
    val peer: String,
    val screen: TelegramGroupScreen,
    val accountId: String? = null,
) : Route
