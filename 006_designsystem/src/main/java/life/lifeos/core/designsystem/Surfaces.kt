package life.lifeos.core.designsystem

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

// True when drawn on top of another surface; switches the Plain tone to Palette.surfaceMuted.
val LocalOnSurface = staticCompositionLocalOf { false }

/**
 * Defaults to Color.Unspecified. Being a compositionLocalOf, changing it recomposes only the
 * places that read it.
 */
val LocalGroundFill = compositionLocalOf<Color> { Color.Unspecified }

val CardShape: Shape = RoundedCornerShape(Radius.xl3)

val TileShape: Shape = RoundedCornerShape(Radius.xl)

val BubbleShape: Shape = RoundedCornerShape(Metrics.bubbleRadius)

val DialogShape: Shape = RoundedCornerShape(Metrics.dialogRadius)

val PillShape: Shape = CircleShape

val GlyphTileShape: Shape = RoundedCornerShape(Metrics.glyphTileRadius)

val PlateShape: Shape = RoundedCornerShape(Metrics.replyRadius)

val InlineCardShape: Shape = RoundedCornerShape(Metrics.inlineCardRadius)

val SnippetShape: Shape = RoundedCornerShape(Radius.md)

val MarkShape: Shape = RoundedCornerShape(Radius.control)

val CallTileShape: Shape = RoundedCornerShape(Metrics.callTileRadius)

val ComposerShape: Shape = RoundedCornerShape(Metrics.composerRadius)

val ComposerActionShape: Shape = RoundedCornerShape(Radius.xl3)

/**
 * One modifier owns each card surface family. Rooms name a [SurfaceTone]
 * instead of rebuilding card chrome from colours, borders, and shapes. The
 * [shape] defaults to [CardShape].
 *
 * Tier map:
 * - `Plain`     → `Palette.bgSubtle` by default, `Palette.surfaceMuted`
 *                 when [LocalOnSurface] is true. No elevation.
 * - `Sunken`    → `Palette.surfaceSunken`. No elevation.
 * - `Pressed`   → `Palette.surfacePressed`. No elevation.
 * - `Subtle`    → `Palette.bgSubtle`. No elevation.
 * - `Raised`    → `Palette.surface` + the raised lift.
 * - `Floating`  → `Palette.surfaceElevated` + the float lift.
 * - `Overlay`   → `Palette.surfaceElevated` + the overlay lift.
 * - `Modal`     → `Palette.surface` + the modal lift.
 * - `Accent`    → `Palette.accentSoft` fill, no elevation.
 * - `Danger`    → `Palette.dangerSoft` fill, no elevation.
 * - `Flat`      → `Palette.surface` fill, no elevation.
 * - `Outline`   → `Palette.surface` + a hairline subtle outline, no elevation.
 *
 * The result is clipped to [shape] so the fill matches the corner radius.
 */
@Composable
@ReadOnlyComposable
fun Modifier.surface(tone: SurfaceTone = SurfaceTone.Plain, shape: Shape = CardShape): Modifier {
    val fill = when (tone) {
        // Plain is the only tone whose fill depends on LocalOnSurface.
        SurfaceTone.Plain -> if (LocalOnSurface.current) Palette.surfaceMuted else Palette.bgSubtle
        SurfaceTone.Sunken -> Palette.surfaceSunken
        SurfaceTone.Pressed -> Palette.surfacePressed
        SurfaceTone.Subtle -> Palette.bgSubtle
        // These four share one fill and differ only by lift or border.
        SurfaceTone.Raised, SurfaceTone.Flat, SurfaceTone.Outline, SurfaceTone.Modal -> Palette.surface
        SurfaceTone.Floating, SurfaceTone.Overlay -> Palette.surfaceElevated
        SurfaceTone.Accent -> Palette.accentSoft
        SurfaceTone.Danger -> Palette.dangerSoft
    }
    // Every tone without a lift gets an empty list, which adds no shadow.
    val lift = when (tone) {
        SurfaceTone.Raised -> Elevation.raised
        SurfaceTone.Modal -> Elevation.modal
        SurfaceTone.Floating -> Elevation.float
        SurfaceTone.Overlay -> Elevation.overlay
        else -> emptyList()
    }
    // The border takes the same shape, so the hairline follows the corner radius.
    val outline = if (tone == SurfaceTone.Outline) Modifier.border(Metrics.hairline, Palette.borderSubtle, shape) else Modifier
    // Elevation comes first so clip, applied last, does not cut off what it draws. Clip still
    // bounds the border and all later content to [shape].
    return elevation(lift, shape, fill).then(outline).clip(shape)
}
