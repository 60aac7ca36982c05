/*
 * Turns an InlineStatusTone into a fixed set of colors plus an optional icon. The companion
 * function of is the only place here that builds an InlineStatusLook. Because of is marked
 * Composable, it can only be called from composition.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import life.lifeos.core.designsystem.icons.IconName

internal class InlineStatusLook(
    val fill: Color,
    val line: Color,
    val icon: IconName?,
    val mark: Color,
    val ink: Color,
) {
    companion object {
        /**
         * The when is an expression over the enum, so it must cover every InlineStatusTone. Adding
         * a tone will not compile until a branch is added here.
         */
        @Composable
        fun of(tone: InlineStatusTone): InlineStatusLook = when (tone) {
            // Loading is the only tone with no icon, and both its fill and line are transparent.
            InlineStatusTone.Loading -> InlineStatusLook(
                fill = Color.Transparent,
                line = Color.Transparent,
                icon = null,
                mark = Palette.inkSecondary,
                ink = Palette.inkSecondary,
            )
            // Info is the only tone with a visible line, and its fill stays transparent.
            InlineStatusTone.Info -> InlineStatusLook(
                fill = Color.Transparent,
                line = Palette.borderSubtle,
                icon = IconName.INFO,
                mark = Palette.inkSecondary,
                ink = Palette.inkSecondary,
            )
            InlineStatusTone.Notice -> InlineStatusLook(
                fill = Palette.surfaceSunken,
                line = Color.Transparent,
                icon = IconName.INFO,
                mark = Palette.inkSecondary,
                ink = Palette.inkSecondary,
            )
            // Status, Warning and Error set ink to Palette.ink and give mark the tone's own
            // Palette color, unlike the three tones above.
            InlineStatusTone.Status -> InlineStatusLook(
                fill = Palette.infoSoft,
                line = Color.Transparent,
                icon = IconName.INFO,
                mark = Palette.info,
                ink = Palette.ink,
            )
            InlineStatusTone.Warning -> InlineStatusLook(
                fill = Palette.warningSoft,
                line = Color.Transparent,
                icon = IconName.ALERT_TRIANGLE,
                mark = Palette.warning,
                ink = Palette.ink,
            )
            InlineStatusTone.Error -> InlineStatusLook(
                fill = Palette.dangerSoft,
                line = Color.Transparent,
                icon = IconName.ALERT,
                mark = Palette.danger,
                ink = Palette.ink,
            )
        }
    }
}
