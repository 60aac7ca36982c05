/*
 * Adapts an AppServices instance to the ThreadServices interface by forwarding each of its four
 * members.
 */
package life.lifeos.feature.conversation.thread

import kotlinx.coroutines.CoroutineScope

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.SyncDependencies

/** Application seam — forwards straight to [AppServices], adds nothing. */
class AppThreadServices(private val app: AppServices) : ThreadServices {
    /**
     * Custom getters read from app on every access rather than capturing values at construction.
     */
    override val messenger: MessengerApi get() = app.messenger
    override val sync: SyncDependencies get() = app.sync
    override val logger: Logger get() = app.logger
    override val mainScope: CoroutineScope get() = app.mainScope
}
