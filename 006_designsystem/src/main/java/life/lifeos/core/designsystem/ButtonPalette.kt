package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * The single owner of what each [ButtonKind] looks like.
 *
 * This is a dispatch table, not pixels. Every member names a [Palette] role; nothing here is a
 * hex value.
 */
internal object ButtonPalette {

    /** Resting fill and ink for [kind]. Composable only by virtue of resolving [Palette]. */
    @Composable
    @ReadOnlyComposable
    fun look(kind: ButtonKind): PillLook = when (kind) {
        ButtonKind.Primary -> PillLook(
            fill = Palette.accent,
            ink = Palette.onAccent,
        )
        ButtonKind.Secondary -> PillLook(
            fill = Palette.surfaceMuted,
            ink = Palette.ink,
        )
        // Only Outline sets a border; with a transparent fill, its edge would otherwise not show.
        ButtonKind.Outline -> PillLook(
            fill = Color.Transparent,
            ink = Palette.ink,
            border = Palette.borderStrong,
        )
        // Text differs from Outline only in accent ink and having no border.
        ButtonKind.Text -> PillLook(
            fill = Color.Transparent,
            ink = Palette.accent,
        )
        ButtonKind.Danger -> PillLook(
            fill = Palette.dangerSoft,
            ink = Palette.danger,
        )
    }

    /** The progress colour used while [kind] is pending. */
    fun spinner(kind: ButtonKind): SpinnerTone = when (kind) {
        // Each spinner tone follows the ink from look, so progress shows against that kind's fill.
        ButtonKind.Primary -> SpinnerTone.OnAccent
        ButtonKind.Secondary, ButtonKind.Outline, ButtonKind.Text -> SpinnerTone.Default
        ButtonKind.Danger -> SpinnerTone.Danger
    }
}
