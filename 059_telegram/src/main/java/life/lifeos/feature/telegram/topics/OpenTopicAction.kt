/*
 * Binds one forum topic to an open callback, giving a no-argument tap handler for that topic's
 * row.
 */
package life.lifeos.feature.telegram.topics

import life.lifeos.core.contracts.TelegramForumTopic

/**
 * Opens [topic] through [open].
 */
class OpenTopicAction(
    private val open: (TelegramForumTopic) -> Unit,
    private val topic: TelegramForumTopic,
) : () -> Unit {
    override fun invoke() {
        open(topic)
    }
}
