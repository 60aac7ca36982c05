package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.designsystem.icons.IconName

/**
 * A step-chain row.
 *
 * A per-state mark (icon or spinner), a title, and — when [caption] is supplied — the caption
 * directly beneath it with no extra gap.
 *
 * Colours come from [Palette] and spacing from [Spacing]; no hex colours are passed in.
 */
@Composable
fun StepRow(
    step: StepItem,
    modifier: Modifier = Modifier,
    caption: StepCaption? = null,
) {
    // An out-of-vocabulary state is drawn with the neutral marker and reports a
    // `degraded` signal once per raw value.
    val state = step.state
    if (state is StepState.Unknown) {
        // The log is read here because composition locals can only be read in composable scope,
        // not inside the effect's suspend block.
        val log = LocalKitLog.current
        // Keyed on the raw value, so recomposition does not repeat the log; a different raw value,
        // or the row re-entering composition, reports again.
        LaunchedEffect(state.raw) {
            log.degraded("step_state_unknown", mapOf("state" to state.raw))
        }
    }

    val look = StepLook.of(state)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.step1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed box at the small icon size keeps titles aligned across rows, even though the dot
        // is drawn smaller than the icons.
        Box(
            modifier = Modifier.size(Metrics.iconSizeSm),
            contentAlignment = Alignment.Center,
        ) {
            StepMarker(state)
        }
        // Weight 1f gives the text all width left after the marker and the spacing.
        if (caption == null) {
            // Title only, no wrapper column.
            LifeOSText(
                text = step.title,
                style = look.style,
                color = look.color(),
                modifier = Modifier.weight(1f),
                textDecoration = look.decoration,
            )
        } else {
            // Title over caption, with no spacing between them.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                LifeOSText(
                    text = step.title,
                    style = look.style,
                    color = look.color(),
                    textDecoration = look.decoration,
                )
                LifeOSText(
                    text = caption.text,
                    style = TextStyle.Caption,
                    color = Palette.inkSecondary,
                    maxLines = if (caption.singleLine) 1 else Int.MAX_VALUE,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun StepMarker(state: StepState) {
    when (state) {
        StepState.Done -> LifeOSIcon(IconName.CHECK, tint = Palette.accent, size = Metrics.iconSizeSm)
        StepState.Active -> Spinner(size = SpinnerSize.Sm, tone = SpinnerTone.Accent)
        StepState.Cancelled -> LifeOSIcon(IconName.CLOSE, tint = Palette.inkFaint, size = Metrics.iconSizeSm)
        StepState.Failed -> LifeOSIcon(IconName.ALERT, tint = Palette.danger, size = Metrics.iconSizeSm)
        // Pending and the unknown fallback share a neutral dot rather than an empty slot.
        StepState.Pending, is StepState.Unknown ->
            Box(Modifier.size(LayoutMetrics.typingDotSize).background(Palette.line, CircleShape))
    }
}
