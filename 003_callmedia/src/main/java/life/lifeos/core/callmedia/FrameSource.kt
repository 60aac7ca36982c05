package life.lifeos.core.callmedia

/**
 * Produces the inbound frames of one feed.
 *
 * A view registers a [FrameSink] rather than taking a single callback that the next would
 * replace, so several views can watch one feed.
 */
interface FrameSource {

    /** Begin delivering frames to [sink]. */
    fun attach(sink: FrameSink)

    /** Stop delivering frames to [sink]. */
    fun detach(sink: FrameSink)
}
