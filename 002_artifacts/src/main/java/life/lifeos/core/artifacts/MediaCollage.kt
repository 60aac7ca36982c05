package life.lifeos.core.artifacts

import kotlin.ranges.ClosedFloatingPointRange

/**
 * The collage layout for a message's photos and videos: frames for up to
 * [MAX_TILES] tiles, laid out in rows or as a lead column.
 */
data class MediaCollage(
    /**
     * Frames in the caller's space (origin at `(0, 0)`), one per tile shown
     * (at most [MAX_TILES]).
     */
    val tiles: List<MediaTileFrame>,
    val width: Double,
    val height: Double,
    /** Tiles beyond [MAX_TILES] that are not laid out. */
    val overflow: Int,
) {
    companion object {
        /** The most tiles a collage lays out; the rest are counted in [overflow]. */
        const val MAX_TILES = 10

        private val aspectRange = 0.6..2.2
        private val rowAspectRange = 0.6..1.8
        private const val ROW_HEIGHT_MIN = 0.22
        private const val ROW_HEIGHT_MAX = 0.75
        private const val LEAD_COLUMN_SHARE = 0.58
        private const val WIDE = 1.2

        /**
         * Lay out [aspects] (width ÷ height per tile) into rows of [width] with
         * [spacing]. Each row keeps its photos' shapes (clamped to a sane box)
         * and grows to fill the full width. A single photo is capped at
         * [maxHeight]; rows of several photos are capped at [ROW_HEIGHT_MAX] of
         * the width.
         */
        fun layout(
            aspects: List<Double>,
            width: Double,
            spacing: Double,
            maxHeight: Double,
        ): MediaCollage {
            val shown = aspects.take(MAX_TILES)
            val overflow = maxOf(0, aspects.size - shown.size)
            if (width <= 0 || shown.isEmpty()) {
                return MediaCollage(emptyList(), 0.0, 0.0, overflow)
            }
            if (shown.size == 1) return single(shown[0], width, maxHeight)
            // Three tiles led by a portrait (aspect below 1) take the lead column instead of 1 + 2
            // rows.
            if (shown.size == 3 && shown[0] < 1) {
                return leadColumn(shown, width, spacing, maxHeight)
            }

            val fitter = RowFitter(width, spacing)
            val tiles = mutableListOf<MediaTileFrame>()
            var y = 0.0
            var index = 0
            for (count in rowCounts(shown)) {
                // A row holding one photo may grow up to maxHeight; rows of
                // several photos stay thumbnail sized.
                val cap = if (count == 1) maxHeight else width * ROW_HEIGHT_MAX
                val rowFrames = fitter.row(shown.subList(index, index + count), y, cap)
                tiles += rowFrames
                // All frames in a row share one height, so the first frame's bottom is the row's
                // bottom; an empty row leaves y unchanged.
                y = (rowFrames.firstOrNull()?.maxY ?: y) + spacing
                index += count
            }
            // Drops the spacing added after the last row.
            return MediaCollage(tiles, width, maxOf(0.0, y - spacing), overflow)
        }

        /**
         * The row grouping for [aspects], keeping their order.
         *  - 2: side by side, unless both are wide — then one per row.
         *  - 3: 1 + 2, top full width.
         *  - 4: a wide first photo is its own full-width top row; otherwise 2 + 2.
         *  - 5 and more: the remainder (2, or 2 + 2) comes first, followed by
         *    groups of three, never a straggling 1.
         */
        internal fun rowCounts(aspects: List<Double>): List<Int> = when (aspects.size) {
            2 -> if (aspects.all { it > WIDE }) listOf(1, 1) else listOf(2)
            3 -> listOf(1, 2)
            4 -> if (aspects[0] > WIDE) listOf(1, 3) else listOf(2, 2)
            else -> {
                val lead = when (aspects.size % 3) {
                    0 -> emptyList()
                    1 -> listOf(2, 2)
                    else -> listOf(2)
                }
                // Example: 7 tiles give 7 % 3 = 1, so the lead is 2 + 2 and (7 − 4) / 3 = 1 group,
                // making [2, 2, 3]; 8 tiles give [2, 3, 3].
                val groups = (aspects.size - lead.sum()) / 3
                lead + List(groups) { 3 }
            }
        }

        private fun single(aspect: Double, width: Double, maxHeight: Double): MediaCollage {
            val ratio = clamp(aspect, aspectRange)
            // Example: width 300 and aspect 0.5 clamps to 0.6, giving height 500; with maxHeight
            // 400 the height is 400 and the width shrinks to 240.
            val height = minOf(width / ratio, maxHeight)
            val shown = minOf(width, height * ratio)
            // The collage is only as wide as the photo, not the full width.
            return MediaCollage(
                listOf(MediaTileFrame(0.0, 0.0, shown, height)),
                shown,
                height,
                0,
            )
        }

        /**
         * Three photos led by a portrait: the first fills a left column taking
         * [LEAD_COLUMN_SHARE] of the width, at most [maxHeight] tall, and the
         * other two stack in equal halves on the right.
         */
        private fun leadColumn(
            aspects: List<Double>,
            width: Double,
            spacing: Double,
            maxHeight: Double,
        ): MediaCollage {
            val leadWidth = (width - spacing) * LEAD_COLUMN_SHARE
            val leadHeight = minOf(leadWidth / clamp(aspects[0], rowAspectRange), maxHeight)
            val stackWidth = width - spacing - leadWidth
            // Two shelves plus the gap between them add up to exactly leadHeight.
            val shelfHeight = (leadHeight - spacing) / 2
            return MediaCollage(
                listOf(
                    MediaTileFrame(0.0, 0.0, leadWidth, leadHeight),
                    MediaTileFrame(leadWidth + spacing, 0.0, stackWidth, shelfHeight),
                    MediaTileFrame(
                        leadWidth + spacing,
                        shelfHeight + spacing,
                        stackWidth,
                        shelfHeight,
                    ),
                ),
                width,
                leadHeight,
                0,
            )
        }

        /** Clamps [value] into [range]; a non-finite value counts as 1. */
        private fun clamp(value: Double, range: ClosedFloatingPointRange<Double>): Double =
            (if (value.isFinite()) value else 1.0).coerceIn(range.start, range.endInclusive)
    }

    private class RowFitter(private val width: Double, private val spacing: Double) {
        /**
         * One row: each photo keeps its clamped aspect and width share, the
         * height fills the row (up to [tallest]) and the last frame eats
         * rounding so the frames tile the width exactly.
         */
        fun row(aspects: List<Double>, y: Double, tallest: Double): List<MediaTileFrame> {
            val ratios = aspects.map { clamp(it, rowAspectRange) }
            val ratioSum = ratios.sum()
            // Example: width 300, spacing 4 and two square photos give usable 296 and a height of
            // 148.
            val usable = width - spacing * (ratios.size - 1)
            val lowest = width * ROW_HEIGHT_MIN
            // The upper bound is raised to at least lowest, because coerceIn throws when the
            // minimum exceeds the maximum, which happens whenever tallest is below ROW_HEIGHT_MIN
            // of the width.
            val height = clamp(usable / ratioSum, lowest..maxOf(lowest, tallest))
            var x = 0.0
            return ratios.mapIndexed { tileIndex, ratio ->
                val tileWidth = if (tileIndex == ratios.lastIndex) width - x else usable * ratio / ratioSum
                MediaTileFrame(x, y, tileWidth, height).also { x += tileWidth + spacing }
            }
        }
    }
}
