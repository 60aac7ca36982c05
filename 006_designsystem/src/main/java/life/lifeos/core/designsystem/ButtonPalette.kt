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
            background = Palette.accent,
            content = Palette.onAccent,
        )
        ButtonKind.Secondary -> PillLook(
            background = Palette.surfaceMuted,
            content = Palette.ink,
        )
        // Only Outline sets a border; with a transparent fill, its edge would otherwise not show.
        ButtonKind.Outline -> PillLook(
            background = Color.Transparent,
            content = Palette.ink,
            border = Palette.borderStrong,
        )
        // Text differs from Outline only in accent ink and having no border.
        ButtonKind.Text -> PillLook(
            background = Color.Transparent,
            content = Palette.accent,
        )
        ButtonKind.Danger -> PillLook(
            background = Palette.dangerSoft,
            content = Palette.danger,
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
