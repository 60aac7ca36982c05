package life.lifeos.core.callmedia

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A call's video state, read-only to views; written through [CallVideoPublisher].
 */
public class CallVideoTracks {
    /** The current track, or `null` when there is none. */
    internal val localTrack: MutableStateFlow<CallVideoFeed?> = MutableStateFlow(null)
    /**
     * StateFlow drops equal values, so publishing the same feed twice emits nothing.
     */
    internal val remoteTrack: MutableStateFlow<CallVideoFeed?> = MutableStateFlow(null)

    /** Whether the local track comes from the front camera. */
    internal val frontCamera: MutableStateFlow<Boolean> = MutableStateFlow(true)

    public val local: StateFlow<CallVideoFeed?> = localTrack.asStateFlow()
    public val remote: StateFlow<CallVideoFeed?> = remoteTrack.asStateFlow()

    /** Whether the local preview is mirrored: true exactly for the front camera. */
    public val localMirrored: StateFlow<Boolean> = frontCamera.asStateFlow()
}
