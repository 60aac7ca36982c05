package life.lifeos.core.callmedia

/**
 * The write side of a call's video tracks, owned by whoever owns the call's media.
 */
public class CallVideoPublisher {
    /**
     * Only this publisher writes; views outside the module see the read-only StateFlows.
     */
    public val tracks: CallVideoTracks = CallVideoTracks()

    public fun publishLocal(feed: CallVideoFeed?): Unit {
        tracks.localTrack.value = feed
    }

    public fun publishRemote(feed: CallVideoFeed?): Unit {
        tracks.remoteTrack.value = feed
    }

    public fun publishFrontCamera(front: Boolean): Unit {
        tracks.frontCamera.value = front
    }
}
