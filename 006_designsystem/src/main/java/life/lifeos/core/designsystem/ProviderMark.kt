/*
 * Draws sign-in provider marks on a Canvas. markOf turns a ProviderMarkKind into a Mark: a grid
 * size plus an ordered list of paint and path pairs, parsed from SVG path-data strings.
 * ProviderMark keeps that Mark across recompositions, scales the canvas so grid units map to
 * pixels, and paints each path in list order. A part with no paint falls back to the theme ink.
 * Google parts carry fixed colors, Apple parts carry none, and Telegram pairs a gradient disc with
 * a white plane.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp

/**
 * Brand artwork for sign-in providers, drawn from vector paths and scaled from the mark's own
 * grid to [size]. Parts without a paint use the theme ink. Hidden from accessibility.
 */
@Composable
fun ProviderMark(
    kind: ProviderMarkKind,
    modifier: Modifier = Modifier,
    size: Dp = DetailMetrics.iconCompact,
) {
    // Fallback paint, used only for parts whose paint is null.
    val ink = SolidColor(Palette.ink)
    // Keyed on kind, so path strings are parsed only when the kind changes, not on every
    // recomposition.
    val mark = remember(kind) { markOf(kind) }
    Canvas(modifier.size(size).clearAndSetSemantics {}) {
        // this.size is the canvas size in pixels, not the Dp parameter. For example, a 60px box
        // over Google's 48 grid gives a scale of 1.25.
        val scaleX = this.size.width / mark.grid
        val scaleY = this.size.height / mark.grid
        // The pivot at Offset.Zero keeps the grid origin at the top-left corner. The default
        // centre pivot would shift the artwork.
        withTransform({ scale(scaleX, scaleY, pivot = Offset.Zero) }) {
            // Parts draw in list order, so later paths cover earlier ones.
            mark.parts.forEach { (paint, path) -> drawPath(path, paint ?: ink) }
        }
    }
}

private fun markOf(kind: ProviderMarkKind): Mark = when (kind) {
    // Each Google path gets its own solid color.
    ProviderMarkKind.Google -> Mark(48f, GOOGLE.map { (color, path) -> SolidColor(color) to path.parsed() })
    // A null paint means these parts take the ink from ProviderMark.
    ProviderMarkKind.Apple -> Mark(24f, APPLE.map { null to it.parsed() })
    ProviderMarkKind.Telegram -> {
        // The gradient runs from y 0 to y 240 in grid units, which is correct because it is drawn
        // inside the scaling transform.
        val disc = Brush.verticalGradient(TELEGRAM_DISC, 0f, TELEGRAM_GRID)
        val plane = TELEGRAM_PLANE.parsed()
        // The disc: an oval filling the whole grid box, painted with the vertical gradient.
        val bounds = Path().apply { addOval(Rect(0f, 0f, TELEGRAM_GRID, TELEGRAM_GRID)) }
        // The disc comes first so the white plane is drawn over it.
        Mark(TELEGRAM_GRID, listOf(disc to bounds, SolidColor(Color.White) to plane))
    }
}

/**
 * Converts SVG path data into a Compose Path in the mark's own grid units.
 */
private fun String.parsed(): Path = PathParser().parsePathString(this).toPath()

/** Google's four-color mark: (color, path) pairs in a 48px box. */
private val GOOGLE = listOf(
    Color(0xFFEA4335) to "M24 9.5c3.54 0 6.71 1.22 9.21 3.6l6.85-6.85C35.9 2.38 30.47 0 24 0 14.62 0 6.51 5.38 2.56 13.22l7.98 6.19C12.43 13.72 17.74 9.5 24 9.5z",
    Color(0xFF4285F4) to "M46.98 24.55c0-1.57-.15-3.09-.38-4.55H24v9.02h12.94c-.58 2.96-2.26 5.48-4.78 7.18l7.73 6c4.51-4.18 7.09-10.36 7.09-17.65z",
    Color(0xFFFBBC05) to "M10.53 28.59c-.48-1.45-.76-2.99-.76-4.59s.27-3.14.76-4.59l-7.98-6.19C.92 16.46 0 20.12 0 24c0 3.88.92 7.54 2.56 10.78l7.97-6.19z",
    Color(0xFF34A853) to "M24 48c6.48 0 11.93-2.13 15.89-5.81l-7.73-6c-2.15 1.45-4.92 2.3-8.16 2.3-6.26 0-11.57-4.22-13.47-9.91l-7.98 6.19C6.51 42.62 14.62 48 24 48z",
)

/** Apple logomark in a 24px box, painted with the theme ink. */
private val APPLE = listOf(
    "M15.079 5.999l.239 .012c1.43 .097 3.434 1.013 4.508 2.586a1 1 0 0 1 -.344 1.44c-.05 .028 -.372 .158 -.497 .217a4.15 4.15 0 0 0 -.722 .431c-.614 .461 -.948 1.009 -.942 1.694c.01 .885 .339 1.454 .907 1.846c.208 .143 .436 .253 .666 .33c.126 .043 .426 .116 .444 .122a1 1 0 0 1 .662 .942c0 2.621 -3.04 6.381 -5.286 6.381c-.79 0 -1.272 -.091 -1.983 -.315l-.098 -.031c-.463 -.146 -.702 -.192 -1.133 -.192c-.52 0 -.863 .06 -1.518 .237l-.197 .053c-.575 .153 -.964 .226 -1.5 .248c-2.749 0 -5.285 -5.093 -5.285 -9.072c0 -3.87 1.786 -6.92 5.286 -6.92c.297 0 .598 .045 .909 .128c.403 .107 .774 .26 1.296 .508c.787 .374 .948 .44 1.009 .44h.016c.03 -.003 .128 -.047 1.056 -.457c1.061 -.467 1.864 -.685 2.746 -.616l-.24 -.012z",
    "M14 1a1 1 0 0 1 1 1a3 3 0 0 1 -3 3a1 1 0 0 1 -1 -1a3 3 0 0 1 3 -3z",
)

/** The Telegram brand colour. */
val TelegramColor = Color(0xFF2AABEE)

/** Telegram disc gradient and logomark plane, in a 240px box. */
private val TELEGRAM_DISC = listOf(Color(0xFF2AABEE), Color(0xFF229ED9))
/**
 * Plane outline in the 240-unit Telegram grid, filled white over the disc.
 */
private const val TELEGRAM_PLANE = "M54.32 118.73C89.31 103.49 112.64 93.44 124.32 88.58C157.65 74.72 164.57 72.32 169.09 72.24C170.08 72.22 172.3 72.46 173.74 73.63C174.95 74.62 175.29 75.95 175.45 76.88C175.61 77.81 175.8 79.94 175.65 81.6C173.84 100.58 166.03 146.62 162.05 167.87C160.37 176.87 157.06 179.88 153.85 180.18C146.88 180.82 141.59 175.57 134.84 171.15C124.28 164.22 118.31 159.92 108.06 153.16C96.22 145.35 103.9 141.06 110.65 134.05C112.42 132.22 143.11 104.3 143.7 101.77C143.78 101.45 143.85 100.27 143.15 99.64C142.45 99.02 141.41 99.23 140.66 99.4C139.6 99.64 122.74 110.79 90.06 132.85C85.27 136.14 80.94 137.74 77.05 137.65C72.77 137.56 64.53 135.23 58.41 133.24C50.89 130.8 44.92 129.51 45.44 125.36C45.71 123.21 48.67 120.99 54.32 118.73Z"

private const val GOOGLE_GRID = 48f
private const val APPLE_GRID = 24f
/**
 * Telegram's grid size, which also serves as the gradient end and the disc's bounds.
 */
private const val TELEGRAM_GRID = 240f
