/*
 * Maps Telegram dialogs to notice candidates for account peers, deciding for each row whether it
 * is silent or muted to mentions only, and what preview it shows. The preview is built lazily
 * through a lambda, so the localizer and row formatting run only when a candidate's preview is
 * read.
 */
package life.lifeos.desktop.notify

import java.time.Instant
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramChatMute
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramPreviews
import life.lifeos.core.telegram.telegramRowLine

/**
 * Telegram rows to queue for notification. Only account peers become candidates, and a
 * row is silent unless its newest message is an incoming, non-service one in an unread,
 * unarchived dialog.
 */
class TelegramCandidates(
    private val localizer: () -> Localizer,
    private val now: () -> Instant,
) {
    fun of(dialogs: List<TelegramDialog>, previews: TelegramPreviews, accountId: String? = null): List<NoticeCandidate> {
        // Read once so that every dialog's mute check in this batch compares against the same
        // instant.
        val at = now()
        return dialogs.mapNotNull { dialog ->
            val peer = TelegramPeer.parse(dialog.peer) as? TelegramPeer.Account ?: return@mapNotNull null
            // A null head makes the row silent and leaves messageId and at null.
            val head = dialog.lastMessage
            NoticeCandidate(
                id = peer.address,
                title = dialog.title,
                messageId = head?.id?.toString(),
                silent = head == null || head.outgoing || head.service || dialog.unreadCount <= 0L || dialog.archived,
                at = head?.sentAt?.let(ServerDate::parse),
                accountId = accountId,
                mentionsOnly = TelegramChatMute.of(dialog).isMuted(at),
                mentions = dialog.unreadMentions,
                preview = { preview(dialog, previews) },
            )
        }
    }

    private fun preview(dialog: TelegramDialog, previews: TelegramPreviews): String {
        val loc = localizer()
        val line = telegramRowLine(loc, dialog, null, previews)
        val text = line.text
        // A blank line falls back to the localized new-messages text; otherwise a sender prefixes
        // it, so sender S and text hi give "S: hi".
        if (text.isBlank()) return loc.text(StringKeys.conversationHistoryNewMessages)
        return line.sender?.let { "$it: $text" } ?: text
    }
}
