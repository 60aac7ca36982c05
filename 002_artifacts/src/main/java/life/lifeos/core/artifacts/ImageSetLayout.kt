package life.lifeos.core.artifacts

/**
 * The rendering rule for an image set — capped so a large import stays a tidy mosaic in a thread
 * rather than a wall, with the remainder telegraphed as a `+N` badge on the last shown tile.
 *
 * Pure and contract-free: it decides only *how many* tiles, *which tile carries the overflow*, and
 * the composition [shape], all from the count. The geometry the renderer applies is fixed here too
 * ([SINGLE_ASPECT], [TILE_ASPECT]) so every image set reads as one family of frames.
 */
data class ImageSetLayout(
    /** How many tiles are actually rendered (`<= MAX_TILES`). */
    val shown: Int,
    /** Media not rendered, surfaced as `+overflow` on the final tile. */
    val overflow: Int,
) {
    /** How the [shown] tiles are composed around [overflow]. */
    val shape: ImageSetShape
        get() = when {
            // Zero tiles also maps to Single, so an empty layout still has a shape.
            shown <= 1 -> ImageSetShape.Single
            shown == 2 -> ImageSetShape.Pair
            shown == 3 -> ImageSetShape.Mosaic
            else -> ImageSetShape.Grid
        }

    companion object {
        /** The most tiles a grid renders; a uniform 2×2. */
        const val MAX_TILES = 4

        /**
         * The frame a *single* image renders at (width over height, 4∶5). Portrait, because phone photos
         * are taller than they are wide and the thread column is narrow.
         */
        const val SINGLE_ASPECT = 4f / 5f

        /**
         * The frame a *grid* tile renders at (width over height) — near-square, yet taller than the
         * single-image frame, so a burst reads as one set rather than a wrong-sized single.
         */
        const val TILE_ASPECT = 0.75268817f

        /**
         * The layout for a set of [count] media items: all of them up to [MAX_TILES], the rest as an
         * overflow count. A non-positive [count] shows no tiles rather than faulting.
         */
        fun of(count: Int): ImageSetLayout {
            // Clamps to 0..MAX_TILES: a count of 7 shows 4, and a count of 0 or below shows none.
            val shown = count.coerceIn(0, MAX_TILES)
            // Overflow is whatever the clamp cut off: 7 gives overflow 3, 2 gives 0, and a
            // negative count carries through as a negative overflow.
            return ImageSetLayout(shown = shown, overflow = count - shown)
        }
    }
}
