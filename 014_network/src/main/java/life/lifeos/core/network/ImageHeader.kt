/*
 * Holds an image's pixel size and whether it is animated.
 */
package life.lifeos.core.network

data class ImageHeader(
    val width: Int,
    val height: Int,
    val animated: Boolean,
)
