/*
 * Decides whether a picked image must be re-encoded for an ImageTarget, and lists the longest-edge
 * sizes to try when it must. needsEncoding is a plain check of type, byte count and dimensions,
 * and edges builds the shrinking size ladder that qualities goes with.
 */
package life.lifeos.core.featurekit.files

/** How an image is fitted to an [ImageTarget]: whether it must be re-encoded, and at which sizes. */
internal object ImageFit {
    /** JPEG qualities tried at each edge, best first. */
    val qualities = listOf(0.85, 0.75, 0.65, 0.5)

    /** Formats every reader shows, passed through when they already fit. */
    private val shown = setOf("image/jpeg", "image/png", "image/webp")

    /**
     * This is the floor of the edge ladder, so a first edge already below it gives a one-item
     * list.
     */
    private const val SMALLEST_EDGE = 512

    /** Whether the image is too heavy, too large, or in a format to convert. */
    fun needsEncoding(mime: String, bytes: Int, width: Int, height: Int, target: ImageTarget): Boolean =
        mime !in shown || bytes > target.maxBytes || maxOf(width, height) > target.maxEdge

    /**
     * The longest edges to try, largest first: the image's own edge capped by the target, then a
     * quarter smaller each step, down to [SMALLEST_EDGE].
     */
    fun edges(width: Int, height: Int, target: ImageTarget): List<Int> {
        val first = minOf(maxOf(width, height), target.maxEdge).coerceAtLeast(1)
        // Each step keeps three quarters of the edge in integer division. A 4000×3000 photo for
        // the default target starts at 2560 and gives 1920, 1440, 1080, 810 and 607, then stops
        // because 455 is under 512. coerceAtLeast keeps a zero-sized image at an edge of 1.
        return generateSequence(first) { edge -> (edge * 3 / 4).takeIf { it >= SMALLEST_EDGE } }.toList()
    }
}
