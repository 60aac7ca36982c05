/*
 * Carries why an image was refused before upload. The exception message is the reason's code, so
 * logs and text lookups use the same string.
 */
package life.lifeos.core.network

/** An image that can't be prepared for upload, and why. */
class ImagePreparationFailure(val reason: Reason) : Exception(reason.code) {
    /** [code] is the failure code the texts are looked up by. */
    enum class Reason(val code: String) {
        UnsupportedFormat("image_unsupported_format"),
        Animated("image_animated"),
        Corrupted("image_corrupted"),
        TooManyBytes("image_too_many_bytes"),
        TooManyPixels("image_too_many_pixels"),
        EdgeTooLong("image_edge_too_long"),
        CannotFit("image_cannot_fit"),
    }
}
