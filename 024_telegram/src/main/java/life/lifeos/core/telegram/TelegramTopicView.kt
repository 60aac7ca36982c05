/*
 * Closed set of topic-list states: Opening, a loaded Topics list, a Failed read carrying its
 * failure, or Empty.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramForumTopic

sealed interface TelegramTopicView {
    data object Opening : TelegramTopicView

    data class Topics(val topics: List<TelegramForumTopic>) : TelegramTopicView

    data class Failed(val failure: TelegramReadFailure) : TelegramTopicView

    data object Empty : TelegramTopicView
}
