package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramMessageQuery
import life.lifeos.core.telegram.TelegramWrite

/**
 * The searcher for this conversation.
 *
 * It searches this chat's own account, scoped to this chat's peer, and to the current topic only
 * when the chat manages topics.
 */
internal class TelegramChatModelSearcher(
    private val chatModel: TelegramChatModel,
) : MessageSearcher {
    /**
     * Any topicId the caller set is overwritten: it becomes the chat's topic when topics are
     * managed, otherwise null, so the whole peer is searched.
     */
    override suspend fun search(
        query: TelegramMessageQuery,
    ): TelegramWrite<TelegramCommandStatus> = chatModel.account.lookups.searchChat(
        chatModel.peer,
        query.copy(
            topicId = if (chatModel.topicsManage) chatModel.topicId else null,
        ),
    )
}
