package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.icons.IconName

/** What a rail tile draws. */
@Immutable
sealed interface RailGlyph {
    /** An icon recolored to `ink`. */
    data class Icon(val name: IconName) : RailGlyph

    /** An avatar stamp. */
    data class Avatar(val content: AvatarContent) : RailGlyph

    /** A provider's brand mark. */
    data class Provider(val kind: ProviderMarkKind) : RailGlyph

    /** The LifeOS brandmark. */
    data object Brand : RailGlyph

    /** The agent folder glyph. */
    data object Agents : RailGlyph
}

/** Height of the brand mark, as a fraction of the glyph size. */
private const val BRAND_MARK_HEIGHT = 0.75f

/**
 * Draws an item's glyph at [size]; glyphs that take a tint are drawn with [ink].
 */
@Composable
internal fun RailGlyphView(glyph: RailGlyph, size: Dp, ink: Color) {
    // The when is exhaustive over the sealed RailGlyph, so a new glyph type will not compile until
    // it gets a branch here. Only Icon receives ink. At size 40.dp the brand mark is 30.dp,
    // centred in a 40.dp box.
    when (glyph) {
        is RailGlyph.Icon -> LifeOSIcon(glyph.name, size = size, tint = ink)
        is RailGlyph.Avatar -> AvatarStamp(
            glyph.content,
            size = AvatarSize.nearest(size),
        )
        // Provider marks keep their own colours: `ink` is not applied.
        is RailGlyph.Provider -> ProviderMark(glyph.kind, size = size)
        // The mark is scaled down and centred in a `size` box.
        RailGlyph.Brand -> BrandMark(
            size * BRAND_MARK_HEIGHT,
            modifier =
                Modifier
                    .size(size)
                    .wrapContentSize(),
        )
        // Like Provider, this glyph is drawn without ink, so the state colours do not tint it.
        RailGlyph.Agents -> AgentFolderGlyph(size = size)
    }
}
