package life.lifeos.core.livekitmedia

import life.lifeos.core.callmedia.FrameSink
import life.lifeos.core.callmedia.FrameSource

/**
 * The local camera seen through the room's [RenderableTrack] contract.
 *
 * Sinks attach to and detach from the underlying capture [FrameSource].
 */
class LocalCameraTrack(
    private val frames: FrameSource,
) : RenderableTrack,
    FrameSource by frames {
    /**
     * Identity of the underlying source: two tracks wrapping the same frame
     * source are equal.
     */
    override fun equals(other: Any?): Boolean = other is LocalCameraTrack && other.frames === frames

    /**
     * The identity hash matches the reference comparison in equals, so equal tracks hash alike.
     */
    override fun hashCode(): Int = System.identityHashCode(frames)

    override fun attach(sink: FrameSink) {
        frames.attach(sink)
    }

    override fun detach(sink: FrameSink) {
        frames.detach(sink)
    }
}
