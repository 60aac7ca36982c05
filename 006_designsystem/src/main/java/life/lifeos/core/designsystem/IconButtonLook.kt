package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

import life.lifeos.core.designsystem.icons.IconName

/**
 * An ink color for bar action glyphs; Unspecified by default.
 */
public val LocalBarActionInk: ProvidableCompositionLocal<Color> =
    staticCompositionLocalOf { Color.Unspecified }

@Composable
public fun IconButtonGlyph(
    icon: IconName,
    look: IconButtonLook,
    busy: Boolean,
    kind: IconButtonKind? = IconButtonKind.Plain,
) {
    // busy is checked first, so a spinner replaces even the brand mark. A null kind never matches
    // Tinted or Floating, so LIFEOS then draws as an ordinary icon.
    when {
        busy -> Spinner(size = look.busySize, tone = look.busyTone)
        // The LIFEOS icon on Tinted or Floating buttons draws as the brand mark.
        icon == IconName.LIFEOS &&
            (kind == IconButtonKind.Tinted || kind == IconButtonKind.Floating) ->
            BrandMark(size = look.glyph)
        else -> LifeOSIcon(icon, size = look.glyph, color = look.ink)
    }
}
