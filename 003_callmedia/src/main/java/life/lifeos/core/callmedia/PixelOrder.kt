package life.lifeos.core.callmedia

import org.jetbrains.skia.ColorType

/**
 * Byte order of one packed-pixel frame, with its matching Skia [ColorType].
 */
internal enum class PixelOrder(internal val skia: ColorType) {
    /**
     * The Skia colour type must match the frame's byte order, or red and blue come out swapped.
     */
    Bgra(ColorType.BGRA_8888),
    Rgba(ColorType.RGBA_8888),
}
