/*
 * Pairs each output image format with its MIME type and file extension.
 */
package life.lifeos.core.network

enum class ImageEncoding(val mime: String, val extension: String) {
    Png("image/png", "png"),
    Jpeg("image/jpeg", "jpeg"),
}
