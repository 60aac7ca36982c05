package life.lifeos.core.designsystem

/** Pixel dimensions: a width and a height. */
data class PixelSize(
    val width: Int,
    val height: Int,
)
