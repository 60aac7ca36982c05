package life.lifeos.feature.telegram.topics

import life.lifeos.core.telegram.TelegramTopicFeed

/**
 * Retries the feed, if there is one.
 */
suspend fun retryFeed(
    feed: TelegramTopicFeed?,
) {
    // With a null feed this returns at once without retrying.
    feed?.retry()
}
