package life.lifeos.core.artifacts

import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.SyncHub

/**
 * The seams used by the Sites feature: the coroutine [scope] its work runs in,
 * the [logger], the [time] source (monotonic by default) and the shared [SyncHub].
 */
class SiteRuntime(
    val scope: CoroutineScope,
    val logger: Logger,
    val time: TimeSource = TimeSource.Monotonic,
    val hub: SyncHub = SyncHub(),
)
