package life.lifeos.core.navigation

/**
 * Пересылка выбранных сообщений из Telegram в LifeOS. [peer] —
 * открытый чат-источник, [messageIds] — выбранное сообщение или
 * пачка. [messageIds] непустой — инвариант, как и у пересылки в Telegram:
 * иначе переносить не из чего.
 */
data class TelegramToLifeosRoute(
    val peer: String,
    val messageIds: List<Long>,
    val accountId: String? = null,
) : Route {
    /**
     * The check also runs in copy(), so an empty messageIds there throws IllegalArgumentException
     * too.
     */
    init {
        require(messageIds.isNotEmpty()) { "перенос — хотя бы одно сообщение" }
    }
}
