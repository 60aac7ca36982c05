package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.compose.ui.unit.Dp

/** Test tag for the tooltip surface. */
const val TOOLTIP_TAG: String = "tooltip"

private val TooltipShape = RoundedCornerShape(Radius.md)

/**
 * The standard tooltip — a small **inverse** surface that names a control, optionally with
 * keyboard [keys] shown beside the text.
 *
 * **Colors.** Uses [Palette.surfaceTooltip] / [Palette.inkInverse] and the [KbdKeys] `OnDark` tone.
 */
@Composable
fun Tooltip(text: String, modifier: Modifier = Modifier, keys: List<String> = emptyList()) {
    Row(
        modifier = modifier
            .widthIn(max = Metrics.tooltipMaxWidth)
            .elevation(Elevation.overlay, TooltipShape, Palette.surfaceTooltip)
            .padding(
                start = ChromeMetrics.tooltipPaddingStart,
                top = ChromeMetrics.tooltipPaddingY,
                end = Spacing.step2,
                bottom = ChromeMetrics.tooltipPaddingY,
            ),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LifeOSText(
            text,
            style = TextStyle.BodyS,
            color = Palette.inkInverse,
            modifier = Modifier.weight(1f, fill = false),
        )
        // spacedBy only adds space between children, so a tooltip without keys gets no trailing
        // gap.
        if (keys.isNotEmpty()) KbdKeys(keys, tone = KbdTone.OnDark)
    }
}

/**
 * Wraps [content] so a [Tooltip] is shown next to it while its tooltip trigger reports it visible.
 * The trigger starts after a 500 ms hover delay and adapts to the current window width class.
 * Back dismisses a visible tooltip.
 */
@Composable
fun TooltipArea(
    text: String,
    modifier: Modifier = Modifier,
    keys: List<String> = emptyList(),
    placement: TooltipPlacement = TooltipPlacement.Above,
    content: @Composable () -> Unit,
) {
    val state = rememberTooltipTrigger()
    // The trigger behaves differently on regular-width windows than on compact ones.
    val isRegularWidth = LocalWindowWidthClass.current.isRegular
    Box(
        modifier = modifier.tooltipTrigger(
            trigger = state,
            hoverDelay = 500L,
            holds = isRegularWidth,
        ),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
        // The popup is composed only while the trigger reports it visible, and it sits inside the
        // Box so it is anchored to the Box's bounds rather than to the content alone.
        if (state.visible) {
            TooltipPopup(
                placement = placement,
                gap = ChromeMetrics.tooltipGap,
            ) { Tooltip(text, Modifier.testTag(TOOLTIP_TAG), keys) }
        }
    }
    // Back hides the tooltip while it is showing.
    BackHandler(enabled = state.visible, onBack = remember(state) { state::hide })
}

/**
 * Shows [content] in a popup placed by [TooltipPositionProvider] on the [placement] side of its
 * anchor, [gap] away from it. [focusable] is passed to the popup properties and [onDismiss] is
 * called when the popup requests dismissal.
 */
@Composable
internal fun TooltipPopup(
    placement: TooltipPlacement,
    gap: Dp,
    focusable: Boolean = false,
    onDismiss: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    // Position providers work in whole pixels, so the gap is rounded once here.
    val gapPx = with(density) { gap.roundToPx() }
    // Keyed on pixels rather than Dp, so a density change that alters the rounded gap also
    // rebuilds the provider.
    val provider = remember(placement, gapPx) { TooltipPositionProvider(placement, gapPx) }
    Popup(
        popupPositionProvider = provider,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = focusable),
        content = content,
    )
}
