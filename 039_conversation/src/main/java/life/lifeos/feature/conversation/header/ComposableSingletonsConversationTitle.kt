package life.lifeos.feature.conversation.header

import androidx.compose.runtime.Composable
import life.lifeos.core.featurekit.ScreenNavigationButton

/**
 * Each lambda is held once in this object, so every caller shares one instance.
 */
object ComposableSingletonsConversationTitle {

    /**
     * Emits no content when invoked.
     */
    internal val lambda356545690: @Composable () -> Unit = {
    }

    internal val lambda783100188: @Composable () -> Unit = {
        ScreenNavigationButton()
    }

    internal val lambda689740801: @Composable () -> Unit = {
        ScreenNavigationButton()
    }
}
