package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramChatAction

/** Chat profile and join action for the join prompt. */
internal class ChatJoinSource(private val model: TelegramChatModel) : JoinSource {
    override suspend fun profile() = model.chat.profile()

    /**
     * Join uses the generic chat action with TelegramChatAction.Join and no choice.
     */
    override suspend fun join() = model.chat.act(TelegramChatAction.Join)
}
