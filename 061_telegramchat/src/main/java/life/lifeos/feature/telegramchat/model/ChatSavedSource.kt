package life.lifeos.feature.telegramchat.model

/** Saved Messages dialogs and history of the account. */
internal class ChatSavedSource(private val model: TelegramChatModel) : SavedPort {
    override suspend fun dialogs(after: String?) = model.account.saved.dialogs(after)

    /**
     * A null before is passed through unchanged to the saved history query.
     */
    override suspend fun history(savedPeer: String, from: String?, before: Long?) = model.account.saved.history(savedPeer, from, before)
}
