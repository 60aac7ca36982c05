package life.lifeos.feature.tasks

import java.util.UUID
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.SyncTask
import life.lifeos.core.sync.SyncTopic

/// Keeps a tasks board live by reloading it on messenger sync hints.
internal class HintRefresh(
    private val hub: SyncHub,
    private val sleeper: Sleeper,
    private val logger: Logger,
    private val name: String,
) {
    private var registration: UUID? = null

    /// Subscribe [reload] to messenger sync hints. Idempotent: an existing registration is kept.
    suspend fun attach(reload: suspend () -> Unit) {
        // A second attach keeps the first reload closure; the new one is discarded until detach
        // runs.
        if (registration != null) return
        val topic = SyncTask(name, sleeper, logger) { reload() }
        registration = hub.register(topic, setOf(SyncTopic.Messenger))
    }

    suspend fun detach() {
        val live = registration ?: return
        // Cleared before the suspending unregister, so a repeated detach returns early and an
        // attach during the wait registers afresh.
        registration = null
        hub.unregister(live)
    }
}
