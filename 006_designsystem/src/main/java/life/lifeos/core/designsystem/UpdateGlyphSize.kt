package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp

/** How much room the update glyph gets: the side of the glyph and the size of its icon. */
public enum class UpdateGlyphSize(val side: Dp, val icon: Dp) {
    /**
     * Each entry pairs a glyph side with the icon drawn inside it.
     */
    Card(Metrics.avatarLg, Metrics.iconSizeCompact),
    Hero(Metrics.avatarHero, Metrics.iconSizeXl),
}
