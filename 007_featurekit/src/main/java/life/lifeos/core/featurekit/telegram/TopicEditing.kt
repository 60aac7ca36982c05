package life.lifeos.core.featurekit.telegram

import life.lifeos.core.contracts.TelegramForumTopic

/**
 * What the topic editor is doing: creating a new topic or renaming
 * [Rename.topic].
 */
sealed interface TopicEditing {
    data object Create : TopicEditing

    /**
     * TopicActions.rename uses this topic's id for the edit.
     */
    data class Rename(
        val topic: TelegramForumTopic,
    ) : TopicEditing
}
