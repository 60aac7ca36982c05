/*
 * Two fixed limit sets: a generous one for the picked file, and a tight one for the encoded
 * upload.
 */
package life.lifeos.core.network

/** What an image source may be, and what a prepared upload must fit in. */
object ImageUploadLimits {
    class Limits(val maxBytes: Int, val maxPixels: Long, val maxEdge: Int)

    /** The picked file, before decoding. */
    val source = Limits(maxBytes = 25 * 1024 * 1024, maxPixels = 50_000_000, maxEdge = 16_384)

    /** The encoded image that is uploaded. */
    val upload = Limits(maxBytes = 2 * 1024 * 1024, maxPixels = 1024L * 1024, maxEdge = 1024)
}
