/*
 * Keeps the header's slot lambdas as fields of one object: an empty one, and two that each draw
 * ScreenNavigationButton.
 */
package life.lifeos.feature.conversation.header

import androidx.compose.runtime.Composable
import life.lifeos.core.featurekit.ScreenNavigationButton

/**
 * Each lambda is held once in this object, so every caller shares one instance.
 */
object ConversationTitleSlots {

    /**
     * Emits no content when invoked.
     */
    internal val emptyContent: @Composable () -> Unit = {
    }

    internal val navigationButton: @Composable () -> Unit = {
        ScreenNavigationButton()
    }

    /**
     * A separate instance with the same content as navigationButton.
     */
    internal val secondNavigationButton: @Composable () -> Unit = {
        ScreenNavigationButton()
    }
}
