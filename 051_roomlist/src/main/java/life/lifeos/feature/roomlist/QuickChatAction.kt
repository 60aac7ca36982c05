package life.lifeos.feature.roomlist

import kotlinx.coroutines.CoroutineScope
import life.lifeos.feature.roomlist.list.RegisterHost

// Starts a quick chat through the host's model from the compose buttons.
internal class QuickChatAction(private val host: RegisterHost) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs the quick chat in the calling coroutine, so the caller waits for it to finish.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        host.model.quickChat()
    }
}
