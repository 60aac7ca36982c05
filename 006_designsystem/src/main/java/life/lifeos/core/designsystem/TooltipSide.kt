package life.lifeos.core.designsystem

import androidx.compose.ui.unit.LayoutDirection

/**
 * The intended side of a tooltip relative to its anchor, before clamping on-screen:
 * its [placement], the [gap] from the anchor in pixels, and the screen [direction]
 * (which makes [TooltipPlacement.End] resolve to the correct left/right side in RTL).
 */
data class TooltipSide(
    val placement: TooltipPlacement,
    val gap: Int,
    val direction: LayoutDirection = LayoutDirection.Ltr,
)
