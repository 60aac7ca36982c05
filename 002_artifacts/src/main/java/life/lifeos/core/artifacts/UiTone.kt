package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import life.lifeos.core.designsystem.Palette

/**
 * A semantic tone that recolors a value without hard-coding a [Palette] token.
 * Unknown tones fall back to [Default].
 */
enum class UiTone {
    Default,
    Muted,
    Accent,
    Positive,
    Negative,
    Warning;

    /** Foreground color for text/icons tinted with this tone. */
    val ink: Color
        @Composable get() = when (this) {
            Default -> Palette.ink
            Muted -> Palette.inkMuted
            Accent -> Palette.accent
            Positive -> Palette.success
            Negative -> Palette.danger
            Warning -> Palette.warning
        }

    /** Background fill used behind content with this tone. */
    val fill: Color
        @Composable get() = when (this) {
            // Default and Muted share one neutral fill, so these two tones differ only in ink.
            Default, Muted -> nestedFill
            Accent -> Palette.accentSoft
            Positive -> Palette.successSoft
            Negative -> Palette.dangerSoft
            Warning -> Palette.warningSoft
        }

    /**
     * Parsing matches entry names, so renaming an entry changes which raw strings select it.
     */
    companion object {
        /** Parses [raw] case-insensitively, mapping anything unknown (including null) to [Default]. */
        fun of(raw: String?): UiTone =
            entries.firstOrNull { it.name.equals(raw, ignoreCase = true) } ?: Default
    }
}
