/*
 * Suspends until the feed's choose call for the given media kind returns, and hands back its
 * result.
 */
package life.lifeos.feature.studio.ui.library

import life.lifeos.core.contracts.MediaKind
import life.lifeos.feature.studio.model.LibraryFeed

private suspend fun chooseKind(feed: LibraryFeed, kind: MediaKind) = feed.choose(kind)
