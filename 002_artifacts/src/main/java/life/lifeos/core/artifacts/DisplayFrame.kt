package life.lifeos.core.artifacts

import life.lifeos.core.designsystem.PixelSize

/** The size and rotation of a displayed frame. */
data class DisplayFrame(
    val size: PixelSize,
    val rotation: Int,
) {
    /**
     * A height of zero gives Infinity, or NaN when the width is also zero.
     */
    val aspect: Float get() = size.width.toFloat() / size.height

    /** The filter graph that realizes [size] and [rotation] in a fixed pixel format. */
    val description: String
        get() = listOfNotNull(
            turn(),
            "scale=${size.width}:${size.height}",
            "format=bgra",
        ).joinToString(",")

    /**
     * Only 90, 180 and 270 turn the frame; any other value, such as -90 or 360, leaves it
     * unturned.
     */
    private fun turn(): String? = when (rotation) {
        90 -> "transpose=clock"
        180 -> "hflip,vflip"
        270 -> "transpose=cclock"
        else -> null
    }
}
