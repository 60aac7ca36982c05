package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

import life.lifeos.core.designsystem.icons.IconName
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize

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
        else -> LifeOSIcon(icon, size = look.glyph, tint = look.ink)
    }
}

/**
 * Every resolved value an icon button body needs: size, shape, glyph
 * size, fill, ink, lift and the busy-spinner tone.
 *
 * @property size the button's outer size.
 * @property shape the button shape.
 * @property glyph the icon glyph edge.
 * @property fill the button's resting fill.
 * @property ink the glyph's resting tint.
 * @property lift any [ShadowLayer]s the button carries at rest.
 * @property busyTone the spinner tone a busy button renders.
 */
@Immutable
data class IconButtonLook(
    val size: DpSize,
    val shape: Shape,
    val glyph: Dp,
    val fill: Color,
    val ink: Color,
    val lift: List<ShadowLayer> = emptyList(),
    val busyTone: SpinnerTone = SpinnerTone.Default,
) {
    // The largest standard spinner size that still fits the glyph, falling
    // back to the smallest one.
    val busySize: SpinnerSize
        get() = SpinnerSize.entries.lastOrNull { it.box <= glyph } ?: SpinnerSize.Sm

    companion object {
        /**
         * Resolves an [IconButtonKind]'s [IconButtonLook].
         * A specified [tint] replaces the resting ink of the ghost and
         * surface kinds; the accent-filled and glass kinds ignore it.
         * When [active], an [IconButtonKind.Action] button moves to the
         * [Palette.surfaceSunken] fill; every other kind takes the
         * [Palette.accentSoft] fill with [Palette.accent] ink, no lift and
         * the default spinner tone.
         */
        @Composable
        @ReadOnlyComposable
        fun of(
            kind: IconButtonKind,
            active: Boolean,
            tint: Color,
        ): IconButtonLook {
            // The base look is resolved first so an active button keeps the kind's size, shape and
            // glyph. Only the fields named in the copies below change.
            val base = base(kind, tint)
            // An inactive button shows the kind's base look, including any caller tint.
            if (!active) return base
            return if (kind == IconButtonKind.Action) {
                // Only the fill changes, so an active Action button keeps its tint or muted ink
                // and its size.
                base.copy(fill = Palette.surfaceSunken)
            } else {
                // Every kind except Action lands here, so a caller's tint is lost while active:
                // ink is always Palette.accent. Lift is cleared, and the Filled and accent kinds
                // fall back from the OnAccent spinner tone to Default.
                base.copy(
                    fill = Palette.accentSoft,
                    ink = Palette.accent,
                    lift = emptyList(),
                    busyTone = SpinnerTone.Default,
                )
            }
        }

        /**
         * Composable because the Plain kind reads LocalBarActionInk.current.
         */
        @Composable
        @ReadOnlyComposable
        private fun base(kind: IconButtonKind, tint: Color): IconButtonLook =
            when (kind) {
                // Without a tint, the bar's action ink applies before the
                // palette ink.
                IconButtonKind.Plain ->
                    circle(
                        Metrics.iconButtonSizeSm,
                        Metrics.iconSize,
                        Color.Transparent,
                        tint.takeOrElse { LocalBarActionInk.current.takeOrElse { Palette.ink } },
                    )

                // Raised and Floating differ only in fill. Tinted is Floating without the overlay
                // lift.
                IconButtonKind.Raised ->
                    circle(Metrics.iconButtonSize, Metrics.iconSizeCompact, Palette.surfaceElevated, tint.takeOrElse { Palette.ink }, Elevation.overlay)

                IconButtonKind.Muted ->
                    circle(Metrics.iconButtonSize, Metrics.iconSizeCompact, Palette.bgSubtle, tint.takeOrElse { Palette.ink })

                IconButtonKind.Tinted ->
                    circle(Metrics.iconButtonSize, Metrics.iconSizeCompact, Palette.surface, tint.takeOrElse { Palette.ink })

                // The disc that floats over content.
                IconButtonKind.Floating ->
                    circle(Metrics.iconButtonSize, Metrics.iconSizeCompact, Palette.surface, tint.takeOrElse { Palette.ink }, Elevation.overlay)

                // The accent-filled kinds here and below ignore tint: their ink is always
                // Palette.onAccent.
                IconButtonKind.Filled ->
                    circle(Metrics.iconButtonSizeLg, Metrics.iconSize, Palette.accent, Palette.onAccent, Elevation.overlay)
                        .copy(busyTone = SpinnerTone.OnAccent)

                // A translucent disc: Palette.glass with glassOn ink.
                IconButtonKind.Glass ->
                    circle(Metrics.iconButtonSizeSm, Metrics.iconSize, Palette.glass, Palette.glassOn)

                // Also ignores tint. Its side comes from Metrics.videoMessageControl rather than
                // an icon button size.
                IconButtonKind.GlassCompact ->
                    circle(Metrics.videoMessageControl, Metrics.iconSizeSm, Palette.glass, Palette.glassOn)

                // Accent-filled kinds use onAccent ink and spinner tone.
                IconButtonKind.Accent ->
                    circle(Metrics.iconButtonSizeSm, Metrics.iconSizeCompact, Palette.accent, Palette.onAccent, Elevation.accent)
                        .copy(busyTone = SpinnerTone.OnAccent)

                IconButtonKind.AccentFlat ->
                    circle(Metrics.iconButtonSizeSm, Metrics.iconSizeCompact, Palette.accent, Palette.onAccent)
                        .copy(busyTone = SpinnerTone.OnAccent)

                IconButtonKind.FilledCompact ->
                    circle(Metrics.iconButtonSizeSm, Metrics.iconSize, Palette.accent, Palette.onAccent)
                        .copy(busyTone = SpinnerTone.OnAccent)

                // A rounded-rectangle toolbar button with secondary ink.
                IconButtonKind.Toolbar -> {
                    // Toolbar is the only kind that isn't a circle. Its width and height come from
                    // different metrics, and it keeps the default empty lift and spinner tone.
                    IconButtonLook(
                        DpSize(Metrics.iconButtonSizeSm, DetailMetrics.toolbarButtonHeight),
                        RoundedCornerShape(Metrics.toolbarButtonRadius),
                        Metrics.iconSizeCompact,
                        Color.Transparent,
                        tint.takeOrElse { Palette.inkSecondary },
                    )
                }

                // Plain ghost dismiss button with secondary ink.
                IconButtonKind.Dismiss ->
                    circle(Metrics.iconSizeCompact + Spacing.step3, Metrics.iconSizeCompact, Color.Transparent, tint.takeOrElse { Palette.inkSecondary })

                // In-message row action with muted ink.
                IconButtonKind.Action ->
                    circle(Metrics.messageActionButton, Metrics.iconSizeSm, Color.Transparent, tint.takeOrElse { Palette.inkMuted })
            }

        /**
         * Always yields a square DpSize with CircleShape and the default spinner tone. Kinds that
         * need another tone copy the result.
         */
        private fun circle(
            side: Dp,
            glyph: Dp,
            fill: Color,
            ink: Color,
            lift: List<ShadowLayer> = emptyList(),
        ) = IconButtonLook(DpSize(side, side), CircleShape, glyph, fill, ink, lift)
    }
}
