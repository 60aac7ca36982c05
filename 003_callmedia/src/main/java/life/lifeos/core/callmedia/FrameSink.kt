package life.lifeos.core.callmedia

/** Displays inbound frames. Implemented by the view that shows a feed. */
fun interface FrameSink {
    /** Show [image]. */
    fun show(image: VideoImage)
}
