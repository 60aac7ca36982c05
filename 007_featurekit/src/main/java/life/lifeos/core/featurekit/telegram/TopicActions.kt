/*
 * Bridges topic actions to the topic management service. Each method converts the topic id to Long
 * where needed and issues a create, edit or delete. It then passes the write result through the
 * localizer's commandNotice to get a possibly null notice.
 */
package life.lifeos.core.featurekit.telegram

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramForumTopic
import life.lifeos.core.contracts.TelegramTopicColor
import life.lifeos.core.strings.Localizer
import life.lifeos.core.telegram.TelegramTopicChange
import life.lifeos.core.telegram.TelegramTopicManage
import life.lifeos.core.telegram.TelegramWrite

/**
 * Runs topic management writes and turns each result into a [WriteNotice].
 */
class TopicActions(
    private val manage: TelegramTopicManage,
    private val localizer: Localizer,
) {
    suspend fun create(title: String, color: TelegramTopicColor?): WriteNotice? =
        manage.create(title, color).notice()

    suspend fun rename(topic: TelegramForumTopic, title: String): WriteNotice? =
        manage.edit(topic.id.toLong(), TelegramTopicChange.Rename(title.trim())).notice()

    suspend fun delete(topic: TelegramForumTopic): WriteNotice? =
        manage.delete(topic.id.toLong()).notice()

    /** `null` for a command without an in-place change (Edit, Delete). */
    suspend fun run(topic: TelegramForumTopic, command: TopicCommand): WriteNotice? {
        // Edit and Delete map to no change, so this returns null without calling the service.
        val change = TopicCommands.change(command) ?: return null
        return manage.edit(topic.id.toLong(), change).notice()
    }

    private fun TelegramWrite<TelegramCommandStatus>.notice() = localizer.commandNotice(this)
}
