package life.lifeos.core.callmedia

/** How a video frame is to be rendered. */
class VideoStyle(
    /** Horizontal flip. */
    val mirror: Boolean = false,
    /** Fit the whole frame instead of cropping it to fill. */
    val fit: Boolean = false,
    /** Draw as the small overlay tile. */
    val onTop: Boolean = false,
)
