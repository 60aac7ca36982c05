/*
 * Asks the chat model's feed to undo a clear, suspending until it returns.
 */
package life.lifeos.feature.telegramchat.model

private suspend fun undoClearFeed(model: TelegramChatModel) {
    model.feed.undoClear()
}
