package life.lifeos.feature.callscreen.group

import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing

/**
 * How the participant grid is laid out — a pure function of how many sides the call
 * has and the scene it has to fill.
 */
object GroupCallLayout {
    /** The gap between tiles, horizontally and vertically. */
    val GAP = Spacing.step3

    /** Most columns a wide scene gets. */
    private const val FOUR = 4

    /** Up to this many participants a wide scene uses three columns. */
    private const val NINE = 9

    /** A landscape tile's height per unit of its width: 5:8. */
    private const val LANDSCAPE = 0.625f

    /**
     * The columns to lay the grid out in. A wide scene gets more columns
     * than a narrow one.
     */
    fun columns(count: Int, wide: Boolean): Int = when {
        count <= 1 -> 1
        // Two participants sit side by side only in a wide scene; a narrow one stacks them.
        count == 2 -> if (wide) 2 else 1
        count <= 4 -> 2
        // Five to nine tiles, for example 5 wide gives 3 columns and 2 rows.
        count <= NINE -> if (wide) 3 else 2
        else -> if (wide) FOUR else 2
    }

    /** Rows needed for [count] tiles in [columns] columns, rounded up. */
    fun rows(count: Int, columns: Int): Int = if (count <= 0) 0 else (count + columns - 1) / columns

    /**
     * The size a tile takes in a [scene] this size. The grid fills the scene
     * rather than scrolling.
     */
    fun tile(scene: SceneSpace, count: Int, wide: Boolean): TileSize {
        val cols = columns(count, wide)
        // At least one row, so a count of zero never divides by zero.
        val rowCount = rows(count, cols).coerceAtLeast(1)
        val width = (scene.width - GAP * (cols - 1)) / cols
        // At or over the content's maximum width, tiles take a landscape shape.
        val height = if (scene.width >= LayoutMetrics.contentMaxWidth) width * LANDSCAPE else width
        // The height each row may take; it fits only if it still holds a tile strip.
        val share = (scene.height - GAP * (rowCount - 1)) / rowCount
        val fits = share >= Metrics.callTileStripHeight
        // When a row share fits, tiles shrink to it so every row shows; otherwise they keep full
        // height, and fits is false.
        val rung = if (fits) minOf(share, height) else height
        return TileSize(width = width, height = rung, fits = fits)
    }
}
