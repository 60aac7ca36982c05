package life.lifeos.core.callmedia

import dev.onvoid.webrtc.media.video.VideoTrack
import dev.onvoid.webrtc.media.video.VideoTrackSink

import life.lifeos.core.observability.Logger

/**
 * WebRTC Native's [CallVideoFeed]: fans one [VideoTrack] out to any number of sinks.
 * Each frame is released after it is shown. The track is subscribed only while someone
 * watches.
 */
class WebRtcVideoFeed(
    private val track: VideoTrack,
    logger: Logger,
) : CallVideoFeed, FrameSource {
    private val fanout = FrameFanout(logger)

    private val receiver = VideoTrackSink { frame ->
        try {
            fanout.show(frame)
        } finally {
            // In finally so every frame is released even when a sink throws.
            frame.release()
        }
    }

    private var subscribed = false
    private var closed = false

    @Synchronized
    override fun attach(sink: FrameSink) {
        fanout.add(sink)
        // A sink attached after close is kept but never fed, since the track stays unsubscribed.
        if (!closed && !subscribed) {
            track.addSink(receiver)
            subscribed = true
        }
    }

    @Synchronized
    override fun detach(sink: FrameSink) {
        fanout.remove(sink)
        // Unsubscribe once no sink watches any more.
        if (!fanout.watched && subscribed && !closed) {
            track.removeSink(receiver)
            subscribed = false
        }
    }

    @Synchronized
    fun close() {
        // Once closed the track is never touched again.
        if (subscribed && !closed) {
            track.removeSink(receiver)
        }
        subscribed = false
        closed = true
    }

    /**
     * Feeds wrapping the same track are equal, whatever their sinks or state.
     */
    override fun equals(other: Any?): Boolean = other is WebRtcVideoFeed && other.track == track
    override fun hashCode(): Int = track.hashCode()
}
