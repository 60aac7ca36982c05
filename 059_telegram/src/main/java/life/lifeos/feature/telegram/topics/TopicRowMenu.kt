package life.lifeos.feature.telegram.topics

import life.lifeos.core.contracts.TelegramForumTopic
import life.lifeos.core.featurekit.telegram.TopicCommand

/**
 * One row's command menu. [pick] is called with the row's topic and the
 * chosen command.
 */
class TopicRowMenu(
    val pick: (TelegramForumTopic, TopicCommand) -> Unit,
)
