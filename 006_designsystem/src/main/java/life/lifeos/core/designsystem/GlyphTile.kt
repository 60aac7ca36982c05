package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.icons.IconName

/**
 * A calm surface tile carrying one glyph. This overload draws the regular tile
 * ([GlyphTileVisual.regular]) with the glyph at [iconSize].
 */
@Composable
fun GlyphTile(
    icon: IconName,
    modifier: Modifier = Modifier,
    tint: Color = Palette.inkSecondary,
    iconSize: Dp = Metrics.iconSize,
) { GlyphTile(icon, GlyphTileVisual.regular(iconSize), modifier, tint) }

/**
 * Draws [icon] inside a [GlyphTileFrame]; the tile side, its shape and the glyph
 * size all come from [visual].
 */
@Composable
fun GlyphTile(
    icon: IconName,
    visual: GlyphTileVisual,
    modifier: Modifier = Modifier,
    tint: Color = Palette.inkSecondary,
) {
    // The glyph size comes only from visual, so a compact tile always draws an iconSizeSm glyph;
    // only the regular preset lets a caller choose it.
    GlyphTileFrame(visual, modifier) { LifeOSIcon(icon, size = visual.iconSize, tint = tint) }
}

/**
 * The glyph-tile shell: a square surface tile at [visual]'s side and shape, with a
 * hairline border, over which [content] is centred. [GlyphTile] is the glyph-icon
 * convenience over this.
 */
@Composable
fun GlyphTileFrame(
    visual: GlyphTileVisual,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The caller's modifier comes first, so any padding it adds lands outside the tile. Background
    // and border share one shape so the fill follows the outline; content is centred but not
    // clipped.
    Box(
        modifier = modifier
            .size(visual.side)
            .background(Palette.surface, visual.shape)
            .border(Spacing.hair, Palette.line, visual.shape),
        contentAlignment = Alignment.Center,
    ) { content() }
}
