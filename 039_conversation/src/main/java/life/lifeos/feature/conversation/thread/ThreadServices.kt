package life.lifeos.feature.conversation.thread

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.SyncDependencies

/**
 * What a thread uses from outside: the messenger API, the sync dependencies, the logger and the
 * main coroutine scope.
 */
interface ThreadServices {
    val messenger: MessengerApi
    val sync: SyncDependencies
    val logger: Logger
    /**
     * Jobs launched here live until this scope is cancelled, whatever the caller's own lifetime.
     */
    val mainScope: CoroutineScope
}
