package life.lifeos.core.sync

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.observability.Logger

/**
 * Infrastructure the watcher supplies to a named [SyncTask].
 *
 * Group these once where the hub is built, so every call site passes a
 * single value.
 */
class HubWatchParts(
    /** Triggers every registered surface. */
    val hub: SyncHub,
    val sleeper: Sleeper,
    val logger: Logger,
    /** Runs deregistration after a detach. */
    val scope: CoroutineScope,
)
