/*
 * Maps the reminder source onto the chat's scheduled messages. A draft's text and reply target are
 * scheduled for the given instant, and lists of scheduled message ids can be sent at once or
 * deleted.
 */
package life.lifeos.feature.telegramchat.model

import java.time.Instant

/** Scheduled messages of the chat, used for reminders. */
internal class ChatReminderSource(private val model: TelegramChatModel) : ReminderSource {
    override suspend fun scheduled() = model.chat.scheduled()

    override suspend fun schedule(draft: ReminderDraft, sendAt: Instant) = model.chat.schedule(draft.text, sendAt, draft.replyTo)

    override suspend fun sendNow(messageIds: List<Long>) = model.chat.sendScheduledNow(messageIds)

    override suspend fun delete(messageIds: List<Long>) = model.chat.deleteScheduled(messageIds)
}
