package life.lifeos.core.network

/** Image decode boundary: headers/dimensions before full decode, bounded
 * resize, and encode. */
interface ImageCodec {
    /**
     * Reads dimensions without a full decode, so size limits can be checked first.
     */
    fun header(source: ByteArray): ImageHeader
    fun frame(source: ByteArray, maxEdge: Int): ImageFrame
    fun encode(frame: ImageFrame, encoding: ImageEncoding, quality: Double?): ByteArray?
}
