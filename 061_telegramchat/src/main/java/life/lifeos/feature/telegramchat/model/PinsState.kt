package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramMessage

/**
 * The strip's status: the list of pinned messages and the current banner. The index
 * follows [shownId]; when it is not in the list, the first message is shown.
 */
data class PinsState(
    val messages: List<TelegramMessage> = emptyList(),
    val shownId: Long? = null,
    val failure: String? = null,
) {
    /**
     * indexOfFirst gives -1 when shownId is null or absent; coercing to 0 shows the first message.
     */
    val index: Int get() = messages.indexOfFirst { it.id == shownId }.coerceAtLeast(0)

    /**
     * Null when the list is empty, since index 0 is then out of range.
     */
    val shown: TelegramMessage? get() = messages.getOrNull(index)

    fun isPinned(messageId: Long): Boolean = messages.any { it.id == messageId }
}
