package life.lifeos.feature.telegram.topics

import androidx.compose.runtime.DisposableEffectResult

import life.lifeos.core.telegram.TelegramTopicFeed

/**
 * Stops the feed, if there is one, when the effect leaves the composition.
 */
class TopicFeedDisposer(
    private val feed: TelegramTopicFeed?,
) : DisposableEffectResult {
    /**
     * Disposal is a no-op when the feed was null at construction.
     */
    override fun dispose() {
        feed?.stop()
    }
}
