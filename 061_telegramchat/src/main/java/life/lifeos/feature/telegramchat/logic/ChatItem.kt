/*
 * Defines the kinds of rows in a chat list, and each kind exposes a key string. Day, Sponsored and
 * Pending keys carry their own fixed prefixes.
 */
package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.contracts.TelegramSponsoredMessage
import life.lifeos.core.designsystem.components.chat.SeriesPosition

sealed interface ChatItem {
    val key: String

    data class Day(val title: String, val day: String, val old: Boolean = false) : ChatItem {
        /**
         * Old day headers get an extra prefix, so the same day value "x" gives both "day-x" and
         * "o-day-x" without a clash.
         */
        override val key: String = if (old) "o-day-$day" else "day-$day"
    }

    data object Migrated : ChatItem {
        override val key: String = "migrated-history"
    }

    data class Service(val message: TelegramMessage) : ChatItem {
        override val key: String = keyOf(message)
    }

    data class Sponsored(val message: TelegramSponsoredMessage) : ChatItem {
        override val key: String = "ad-${message.id}"
    }

    data class Message(
        val message: TelegramMessage,
        val series: SeriesPosition?,
        val showsAuthor: Boolean,
        val showsAvatar: Boolean,
        val reservesAvatar: Boolean,
        val album: List<TelegramMessage> = emptyList(),
    ) : ChatItem {
        /**
         * An album is keyed by its first member, not by its leader, so the key stays the same
         * whichever member carries the caption.
         */
        override val key: String = keyOf(album.firstOrNull() ?: message)
        /**
         * Gives the id of every album member, or only the message's own id when there is no album.
         */
        val ids: List<Long> get() = album.map { it.id }.ifEmpty { listOf(message.id) }
    }

    data class Pending(val outgoing: TelegramOutgoing) : ChatItem {
        override val key: String = "out-${outgoing.clientRequestId}"
    }
}
