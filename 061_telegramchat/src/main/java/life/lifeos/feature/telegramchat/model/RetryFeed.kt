/*
 * Hands a retry request to the chat model's feed, suspending until it returns.
 */
package life.lifeos.feature.telegramchat.model

private suspend fun retryFeed(model: TelegramChatModel) {
    model.feed.retry()
}
