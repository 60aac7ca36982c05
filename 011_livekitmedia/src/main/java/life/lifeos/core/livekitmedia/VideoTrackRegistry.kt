package life.lifeos.core.livekitmedia

import kotlinx.coroutines.flow.StateFlow

/** Registry of video tracks by participant and source. */

public interface VideoTrackRegistry {
    /**
     * The flow can hold null, meaning no handle for that participant and source.
     */
    public fun track(participantId: String, source: VideoSource): StateFlow<VideoTrackHandle?>
    public fun register(participantId: String, source: VideoSource, handle: VideoTrackHandle)
    public fun unregister(participantId: String, source: VideoSource)
}
