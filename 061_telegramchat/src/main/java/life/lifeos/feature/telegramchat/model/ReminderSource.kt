package life.lifeos.feature.telegramchat.model

import java.time.Instant

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramWrite

/**
 * Reads and edits scheduled reminders. Every operation returns a
 * [TelegramWrite] carrying the command's status.
 */
internal interface ReminderSource {
    /** Schedule [draft]'s note for Telegram to send at [sendAt]. */
    suspend fun schedule(draft: ReminderDraft, sendAt: Instant): TelegramWrite<TelegramCommandStatus>

    /** Make the given scheduled messages due now. */
    suspend fun sendNow(messageIds: List<Long>): TelegramWrite<TelegramCommandStatus>

    /** Remove the given scheduled messages. */
    suspend fun delete(messageIds: List<Long>): TelegramWrite<TelegramCommandStatus>

    /** The currently scheduled messages. */
    suspend fun scheduled(): TelegramWrite<TelegramCommandStatus>
}
