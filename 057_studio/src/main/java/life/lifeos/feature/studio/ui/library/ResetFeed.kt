/*
 * Suspends until the feed's reset call returns, and hands back its result.
 */
package life.lifeos.feature.studio.ui.library

import life.lifeos.feature.studio.model.LibraryFeed

private suspend fun resetFeed(feed: LibraryFeed) = feed.reset()
