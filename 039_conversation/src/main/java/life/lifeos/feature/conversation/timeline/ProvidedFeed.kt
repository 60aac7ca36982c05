package life.lifeos.feature.conversation.timeline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot

/**
 * Keeps the provided content stable across recompositions: the same feed gets back the same
 * lambda, so [CompositionLocalProvider] isn't handed a new object each time.
 */
internal class ProvidedFeed {
    /**
     * Provided as a [MutableState] itself, so readers of the local observe inset changes through
     * snapshot reads rather than through the local's own invalidation.
     */
    private val insets: MutableState<FeedInsets> = mutableStateOf(FeedInsets())
    private var feed: (@Composable () -> Unit)? = null
    private var content: @Composable () -> Unit = {}

    /**
     * Publishes [insets] to the provided state, sending apply notifications when they changed, and
     * returns the stable content wrapping [feed].
     */
    fun content(insets: FeedInsets, feed: @Composable () -> Unit): @Composable () -> Unit {
        // Equal insets cause no write, so unchanged values never trigger apply notifications.
        if (this.insets.value != insets) {
            this.insets.value = insets
            // Readers are notified of the inset write now, instead of at the next global apply.
            Snapshot.sendApplyNotifications()
        }
        // This is an identity check: only a new lambda instance rebuilds the wrapper.
        if (feed !== this.feed) {
            this.feed = feed
            content = {
                CompositionLocalProvider(LocalFeedInsets provides this.insets, feed)
            }
        }
        return content
    }
}
