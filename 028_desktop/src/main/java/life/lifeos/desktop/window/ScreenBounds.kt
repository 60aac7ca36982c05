/*
 * One screen's rectangle. right and bottom are origin plus extent, which is one past the last
 * column and row.
 */
package life.lifeos.desktop.window

/** One attached screen's bounds, in the desktop's coordinates. */
data class ScreenBounds(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
) {
    val right: Int get() = x + width
    val bottom: Int get() = y + height
}
