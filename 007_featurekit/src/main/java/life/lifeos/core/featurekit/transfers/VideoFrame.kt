package life.lifeos.core.featurekit.transfers

/** What a video tile currently shows. */
sealed interface VideoFrame {
    /** No view is shown for this tile. */
    data object Off : VideoFrame
    /** A view is shown but has no frame yet. */
    data object Missing : VideoFrame
    /** The latest frame, as a JPEG. */
    class Ready(val jpeg: ByteArray) : VideoFrame
}
