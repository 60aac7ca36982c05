package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A Telegram chat was migrated to a new chat id.
 *
 * @property botId The bot that observed the event.
 * @property chatId The chat id before the migration.
 * @property migratedToChatId The chat id the chat migrated to.
 * @property updateId The Telegram update id of this update.
 */
@Serializable
data class CompanyTelegramRelayEventMigrated(
    val botId: String,
    val chatId: String,
    val migratedToChatId: String,
    val updateId: Double,
) : CompanyTelegramRelayEvent
