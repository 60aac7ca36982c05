package life.lifeos.feature.agents

import java.util.UUID
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.SyncTask
import life.lifeos.core.sync.SyncTopic

/**
 * Live refresh for the agents library. While registered with the [SyncHub], it calls the given
 * hint whenever the agents sync topic changes.
 */
class AgentsLiveRefresh(
    private val hub: SyncHub,
    private val sleeper: Sleeper,
    private val logger: Logger,
) {
    private var registration: UUID? = null

    /** Starts hinting fn on agents-topic changes; a no-op if already running. */
    suspend fun begin(onHint: suspend () -> Unit) {
        // A second register would overwrite the handle and leave the first task without a way to
        // unregister it.
        if (registration != null) return
        val task = SyncTask(
            name = "agents-library",
            sleeper = sleeper,
            logger = logger,
            operation = { onHint() },

        )
        registration = hub.register(task, setOf(SyncTopic.Agents))
    }

    /** Stops hinting and unregisters from the hub; a no-op when not running. */
    suspend fun end() {
        val handle = registration ?: return
        // Cleared before the suspending unregister call, so a second end() returns at once, and a
        // begin() after a failed unregister registers again.
        registration = null
        hub.unregister(handle)
    }
}
