/*
 * Builds one signed-in session's messenger data layer from the API, the cache and their helpers.
 * The hub, outbox, recovery, timeline shelf, first frames and shelf sweep are created at
 * construction in that order, each from the fields declared above it. The class implements
 * SourceStorage itself and passes itself to the shelf and the sweep as their storage.
 */
package life.lifeos.core.sync

import java.time.Instant
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import life.lifeos.core.observability.ClientMetricsRecorder
import life.lifeos.core.observability.Logger

/**
 * The messenger data layer one signed-in app runs on: the [api], the disk [cache] and what is
 * built over it (the send queue and its [recovery], the opened-room shelf, the first frames), the
 * [hub] that re-runs sync tasks, and the context, clock and timer they use.
 *
 * @param probe Whether the server answers now; recovery sends only after it held twice.
 */
class SyncDependencies(
    val api: MessengerApi,
    override val cache: SnapshotCache,
    val logger: Logger,
    probe: suspend () -> Boolean,
    val metrics: ClientMetricsRecorder = ClientMetricsRecorder.Disabled,
    override val io: CoroutineContext = Dispatchers.IO,
    override val now: () -> Instant = { Instant.now() },
    val sleeper: Sleeper = TaskSleeper(),
    val window: TimelineWindow = TimelineWindow(),
    /** Runs work that outlives its caller, such as a delivery started by a send. */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + io),
) : SourceStorage {
    val hub: SyncHub = SyncHub()

    val outbox: Outbox = Outbox(cache, api, now)

    /** Anything delivered late makes every messenger view read again. */
    val recovery: OutboxRecovery =
        OutboxRecovery(outbox, probe, sleeper, now, logger) { hub.invalidate(SyncTopic.Messenger) }

    val timelineShelf: TimelineShelf = TimelineShelf(this)

    val firstFrame: FirstFrameSnapshots = FirstFrameSnapshots(cache, io)

    // The sweep is told that entries under the timeline shelf's prefix belong to that shelf, and
    // are cleaned through its sweep.
    val shelfSweep: ShelfSweep = ShelfSweep(this).also { it.own(TimelineShelf.PREFIX, timelineShelf::sweep) }
}
