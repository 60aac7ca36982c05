package life.lifeos.feature.studio.ui.library

import life.lifeos.feature.studio.model.LibraryFeed

/**
 * Suspends until the feed's refresh returns.
 */
private suspend fun refreshFeed(feed: LibraryFeed) = feed.refresh()
