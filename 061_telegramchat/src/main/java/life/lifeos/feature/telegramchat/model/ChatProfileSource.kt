/*
 * Backs the profile source with the chat model. Profile lookups and chat actions with their choice
 * go to the model's chat, while delete-for-all goes through the account's admin handle for this
 * chat's peer.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.telegram.ChatActionChoice

/** Chat profile, chat actions and delete-for-all for the profile UI. */
internal class ChatProfileSource(private val model: TelegramChatModel) : ProfileSource {
    override suspend fun profile() = model.chat.profile()

    override suspend fun act(action: TelegramChatAction, choice: ChatActionChoice) = model.chat.act(action, choice)

    override suspend fun deleteForAll() = model.account.chatAdmin(model.peer).deleteForAll()
}
