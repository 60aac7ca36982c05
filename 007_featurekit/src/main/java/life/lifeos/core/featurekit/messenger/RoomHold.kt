package life.lifeos.core.featurekit.messenger

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.core.sync.TimelineDirectory
import life.lifeos.core.sync.TimelineState

/** A room screen's claim on its room's timeline, acquired once for the screen's whole
 *  life, so two consumers of the same room share the one timeline instead of opening it
 *  twice. [chatBeneath] names whether another holder existed at acquisition; if so,
 *  [start] leaves starting the timeline to that holder. */
public class RoomHold(
    private val roomId: String,
    private val timelines: TimelineDirectory,
) {
    // Read before retaining, so only other holders are counted.
    public val chatBeneath: Boolean = timelines.holderCount(roomId) > 0

    /**
     * Declared after chatBeneath, so the count is read before this hold adds itself.
     */
    public val timeline: RoomTimeline = timelines.retain(roomId)

    public val state: StateFlow<TimelineState?> get() = timeline.state

    /** Start the timeline unless another holder already had it. */
    public suspend fun start() {
        // Only the first holder starts the timeline; later holders reuse it as already running.
        if (!chatBeneath) timeline.start()
    }

    /** Give the claim back to the directory. */
    public suspend fun release() {
        // This undoes the retain made at construction.
        timelines.release(timeline)
    }
}
