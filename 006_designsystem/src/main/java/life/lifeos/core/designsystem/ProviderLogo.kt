package life.lifeos.core.designsystem

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Each logo carries a lowercase stem that is internal to this module.
 */
enum class ProviderLogo(internal val stem: String) {
    Gmail("gmail"),
    Telegram("telegram"),
    Chatgpt("chatgpt"),
    Claude("claude")
}

/**
 * A provider's logo drawn on a glyph tile, themed to the current dark/light setting.
 */
@Composable
fun ProviderLogoTile(logo: ProviderLogo, visual: GlyphTileVisual, modifier: Modifier = Modifier) {
    // Both branches of SummaryMark reach this frame with the same visual, so logo tiles and icon
    // tiles come out the same size.
    GlyphTileFrame(visual, modifier) {
        // The logo is decorative, so accessibility services skip it.
        Image(
            painter = providerLogoArt(logo, LocalDarkTheme.current),
            contentDescription = null,
            modifier = Modifier.size(visual.iconSize),
        )
    }
}

/** A circular avatar-sized tile for provider logos. */
val GlyphTileVisual.Companion.providerAvatar: GlyphTileVisual
    get() = GlyphTileVisual(Metrics.avatarLg, CircleShape, Metrics.iconSize)

/**
 * The mark for a settings head: its provider logo on a tile, or its icon in ink
 * when it has no logo.
 */
@Composable
fun SummaryMark(head: SettingsHead, modifier: Modifier) {
    // One visual serves both branches, keeping the snippet shape and compact icon size whether or
    // not a logo exists.
    val visual = GlyphTileVisual(Metrics.avatarLg, SnippetShape, Metrics.iconSizeCompact)
    when (val logo = head.logo) {
        null -> GlyphTile(head.icon, visual, modifier, Palette.ink)
        else -> ProviderLogoTile(logo, visual, modifier)
    }
}
