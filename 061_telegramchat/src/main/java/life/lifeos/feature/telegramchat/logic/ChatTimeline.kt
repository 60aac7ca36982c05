package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.designsystem.components.chat.SeriesPosition
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.format.dayKey
import life.lifeos.core.telegram.TelegramMessageFeedState

/**
 * Organises the feed for display.
 *
 * The feed is one flat, oldest-first list; this decides where the day rules
 * stand, which bubbles carry a name or an avatar and which messages group
 * together as albums. The feed itself is left unchanged.
 */
object ChatTimeline {

    // Extra capacity reserved for day rules on top of the feed's items.
    private const val DaysEstimate = 8

    // Length of the date prefix used when a timestamp cannot be parsed.
    private const val DatePart = 10

    fun items(state: TelegramMessageFeedState, format: TimeFormat, directFaces: Boolean = true): List<ChatItem> {
        val kind = state.dialog?.kind
        val group = kind == TelegramPeerKind.Group || kind == TelegramPeerKind.Supergroup
        val voices = Voices(
            group = group,
            // Groups always show faces, channels never; other chats follow directFaces.
            faces = group || (kind != TelegramPeerKind.Channel && directFaces),
        )
        // This capacity is only an estimate; the list grows past it when there are more day rules
        // or the migrated marker.
        val items = ArrayList<ChatItem>(
            state.migrated.size + state.messages.size + state.pending.size + state.sponsored.size + DaysEstimate,
        )
        // Messages from the migrated chat come first, closed by one marker item that appears only
        // when such messages exist.
        if (state.migrated.isNotEmpty()) {
            section(state.migrated, format, voices, old = true, into = items)
            items += ChatItem.Migrated
        }
        // `day` is local to each section, so the current history always opens with its own day
        // rule, even on the same day as the last migrated message.
        section(state.messages, format, voices, old = false, into = items)
        // Pending sends and sponsored items follow the loaded messages, with no day rules, series
        // or faces.
        state.pending.forEach { items += ChatItem.Pending(it) }
        state.sponsored.forEach { items += ChatItem.Sponsored(it) }
        return items
    }

    private fun section(
        source: List<TelegramMessage>,
        format: TimeFormat,
        voices: Voices,
        old: Boolean,
        into: MutableList<ChatItem>,
    ) {
        val albums = Albums.collapse(source)
        // Series positions are worked out over album leaders, so `series[index]` lines up with
        // `albums[index]`.
        val series = SeriesPosition.of(albums.map { it.leader }, ::belongs) { earlier, later ->
            continues(earlier, later, format)
        }
        var day: String? = null
        albums.forEachIndexed { index, album ->
            val message = album.leader
            val key = format.dayKey(message.sentAt)
            // The feed is oldest-first, so a rule is added each time the leader's day key changes.
            if (key != day) {
                day = key
                into += ChatItem.Day(dayTitle(message, format), key, old)
            }
            into += if (message.service != null) {
                ChatItem.Service(message)
            } else {
                bubble(message, series[index], voices, album.members)
            }
        }
    }

    /** Only other people's real messages group; service lines and your own sit outside a person's run. */
    private fun belongs(message: TelegramMessage): Boolean = message.service == null && !message.outgoing

    private fun continues(earlier: TelegramMessage, later: TelegramMessage, format: TimeFormat): Boolean {
        // A message with no sender peer never continues a run, and a run also breaks at a day
        // change.
        val author = earlier.senderPeer ?: return false
        return author == later.senderPeer && format.dayKey(earlier.sentAt) == format.dayKey(later.sentAt)
    }

    private class Voices(
        val group: Boolean,
        /** Whether incoming bubbles carry a face. */
        val faces: Boolean,
    )

    private fun bubble(
        message: TelegramMessage,
        series: SeriesPosition?,
        voices: Voices,
        album: List<TelegramMessage>,
    ): ChatItem.Message = ChatItem.Message(
        message = message,
        series = series,
        showsAuthor = !message.outgoing && voices.group && (series == null || series.opens),
        showsAvatar = !message.outgoing && voices.faces && (series == null || series.opens),
        reservesAvatar = !message.outgoing && voices.faces,
        album = album,
    )

    private fun dayTitle(message: TelegramMessage, format: TimeFormat): String =
        ServerDate.parse(message.sentAt)?.let(format::dayTitle) ?: message.sentAt.take(DatePart)
}
