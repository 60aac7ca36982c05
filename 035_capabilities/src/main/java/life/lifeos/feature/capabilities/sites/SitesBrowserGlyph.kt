package life.lifeos.feature.capabilities.sites

import androidx.compose.runtime.Composable

import life.lifeos.core.designsystem.GlyphTile
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.icons.IconName

/** The compact browser glyph shown on the Sites screen. */
internal val sitesBrowserGlyph: @Composable () -> Unit = {
    GlyphTile(
        IconName.BROWSER,
        tint = Palette.ink,
        iconSize = Metrics.iconSizeCompact,
    )
}
