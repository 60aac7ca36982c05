package life.lifeos.feature.studio.ui.library

import androidx.compose.runtime.DisposableEffectResult

import life.lifeos.feature.studio.model.LibraryFeed

/** Closes the feed when the library leaves composition. */
class FeedCloser(private val feed: LibraryFeed) : DisposableEffectResult {
    /**
     * Compose runs this when the effect leaves composition or its keys change, closing the feed.
     */
    override fun dispose() {
        feed.close()
    }
}
