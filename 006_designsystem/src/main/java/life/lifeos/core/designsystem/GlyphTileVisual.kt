package life.lifeos.core.designsystem

import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

/**
 * A token bundle for a [GlyphTile]: the tile side, its shape and the glyph size.
 * Regular uses the Metrics.avatarLg box, compact uses the Metrics.avatarMd box.
 */
class GlyphTileVisual internal constructor(
    val side: Dp,
    val shape: Shape,
    val iconSize: Dp,
) {
    /**
     * Besides the in-module provider tiles, these two presets are the way to get a visual; each call
     * or read builds a fresh instance.
     */
    companion object {
        /**
         * The regular tile: the Metrics.avatarLg box over the glyph-tile shape,
         * carrying a glyph at [iconSize].
         */
        fun regular(iconSize: Dp = Metrics.iconSize): GlyphTileVisual =
            GlyphTileVisual(Metrics.avatarLg, shape = GlyphTileShape, iconSize = iconSize)

        /**
         * The compact tile: the Metrics.avatarMd box over the snippet shape,
         * carrying a Metrics.iconSizeSm glyph.
         */
        val compact: GlyphTileVisual
            get() = GlyphTileVisual(Metrics.avatarMd, shape = SnippetShape, iconSize = Metrics.iconSizeSm)
    }
}
