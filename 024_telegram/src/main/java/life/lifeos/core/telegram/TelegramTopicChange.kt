/*
 * Models one forum-topic edit as a sealed value; body turns each variant into an
 * EditTelegramForumTopic for the given key that passes only that variant's own field, so each
 * request carries one change.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.EditTelegramForumTopic

/**
 * A single change to a forum topic.
 */
sealed interface TelegramTopicChange {
    data class Rename(val title: String) : TelegramTopicChange
    /**
     * Holds a flag, so both closed = true and closed = false can be sent.
     */
    data class Close(val closed: Boolean) : TelegramTopicChange
    data class Pin(val pinned: Boolean) : TelegramTopicChange
    data class Hide(val hidden: Boolean) : TelegramTopicChange

    /** The edit request body this change maps to. */
    fun body(key: String): EditTelegramForumTopic =
        when (this) {
            is Rename -> EditTelegramForumTopic(key, title = title)
            is Close -> EditTelegramForumTopic(key, closed = closed)
            is Pin -> EditTelegramForumTopic(key, pinned = pinned)
            is Hide -> EditTelegramForumTopic(key, hidden = hidden)
        }
}
