/*
 * Suspending wrapper that delegates to TelegramOverviewFeed.refresh, so callers must invoke it
 * from a coroutine.
 */
package life.lifeos.feature.telegram

import life.lifeos.core.telegram.TelegramOverviewFeed

/**
 * Reloads the overview feed.
 */
internal suspend fun refreshOverview(overview: TelegramOverviewFeed) {
    overview.refresh()
}
