/*
 * Adapts Compose's popup positioning callback to the pure tooltipOffset function, pairing the
 * stored placement and gap with the layout direction Compose supplies.
 */
package life.lifeos.core.designsystem

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * A small adapter that delegates to the pure [tooltipOffset] function.
 */
internal class TooltipPositionProvider(
    private val placement: TooltipPlacement,
    private val gap: Int,
) : PopupPositionProvider {
    /**
     * Direction is read per call, not stored, so End resolves to the right in LTR and the left in
     * RTL without rebuilding the provider.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = tooltipOffset(
        anchorBounds,
        windowSize,
        popupContentSize,
        TooltipSide(placement, gap, layoutDirection),
    )
}
