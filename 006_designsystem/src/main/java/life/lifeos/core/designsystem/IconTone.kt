/*
 * Maps each icon tone to a Palette color, resolved on each read by a composable, read-only getter
 * rather than stored in the entry, so the tone can only be turned into a color inside composition.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * The icon tones; each resolves its Palette color when read.
 */
public enum class IconTone {
    Primary,
    Secondary,
    Muted,
    Faint,
    Accent,
    OnAccent,
    Success,
    Warning,
    Danger,
    Info,
    /**
     * The semicolon closes the entry list so the enum can declare a member.
     */
    ;

    /**
     * Has no backing field, so every read runs the when below.
     */
    val color: Color
        @Composable
        @ReadOnlyComposable
        @JvmName("getColor")
        get() =
            when (this) {
                Primary -> Palette.ink
                Secondary -> Palette.inkSecondary
                Muted -> Palette.inkMuted
                Faint -> Palette.inkFaint
                Accent -> Palette.accent
                OnAccent -> Palette.onAccent
                Success -> Palette.success
                Warning -> Palette.warning
                Danger -> Palette.danger
                Info -> Palette.info
            }
}
