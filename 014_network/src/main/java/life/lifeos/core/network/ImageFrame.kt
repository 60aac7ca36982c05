package life.lifeos.core.network

/** Decoded raster produced by ImageCodec.frame. */
interface ImageFrame {
    val width: Int
    val height: Int
    /**
     * Matters for encoding, since Jpeg cannot store transparency and Png can.
     */
    val hasAlpha: Boolean
}
