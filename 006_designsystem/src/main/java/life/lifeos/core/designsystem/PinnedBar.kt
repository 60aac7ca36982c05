package life.lifeos.core.designsystem

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.designsystem.icons.IconName

/**
 * The pinned bar: a full-width line showing one pinned message — a pin glyph, the
 * sender caption, the quoted text, and an optional count. Tapping the message part
 * runs [open]; [list], when given, adds a button for the list of pins.
 */
@Composable
fun PinnedBar(
    pin: PinnedLine,
    open: ChatAction,
    list: ChatAction?,
    modifier: Modifier = Modifier,
    backdrop: Backdrop? = null,
) {
    // Order matters here. Elevation comes before the clip and is not cut to PlateShape, while the
    // blur and border come after and stay inside it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.step3, vertical = Spacing.step1)
            .elevation(Elevation.raised, PlateShape, Palette.surfaceElevated.copy(alpha = Opacity.pinnedGlass))
            .clip(PlateShape)
            .then(if (backdrop != null) Modifier.backdropBlur(backdrop, Metrics.glassBlur) else Modifier)
            .border(Spacing.hair, Palette.borderSubtle, PlateShape)
            // pin, text block and counter share the bar's height
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the open block all width the count leaves over, so the count and list
        // button keep their natural size and a long quote ellipsizes instead of pushing them out.
        PinnedOpen(pin, open, Modifier.weight(1F))
        PinnedCount(pin.counter, list)
    }
}

@Composable
private fun PinnedOpen(
    pin: PinnedLine,
    open: ChatAction,
    modifier: Modifier,
) {
    // opening the pinned message is a press affordance: its hover/press layer rides the
    // pin-plus-text block (the count is not part of the press target)
    val openInteraction = remember { MutableInteractionSource() }
    // Inside the IntrinsicSize.Min bar, fillMaxHeight stretches the press target to the bar's full
    // height even when the count side is taller.
    Row(
        modifier = modifier
            .fillMaxHeight()
            .focusRingInside(openInteraction, Palette.accent)
            .stateLayer(openInteraction, Palette.ink, tone = StateLayerTone.Row)
            .handCursor()
            .clickable(
                interactionSource = openInteraction,
                indication = null,
                role = Role.Button,
                onClickLabel = open.label,
                onClick = open.perform,
            )
            .testTag(open.testId)
            .padding(start = Spacing.step4, top = Spacing.step2, bottom = Spacing.step2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LifeOSIcon(
            IconName.PIN,
            size = Metrics.iconSizeSm,
            tint = Palette.inkMuted,
        )
        Column(
            // the caption above the quoted text
            verticalArrangement = Arrangement.spacedBy(Spacing.section),
        ) {
            LifeOSText(
                text = pin.label,
                style = TextStyle.Caption,
                color = Palette.inkMuted,
                maxLines = 1,
            )
            // The quote is cut with an ellipsis at one line so the bar stays a single,
            // fixed-height strip.
            LifeOSText(
                text = pin.text,
                style = TextStyle.BodyS,
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun PinnedCount(
    counter: String?,
    list: ChatAction?,
) {
    // the count sits to the bar's right, outside the open press target
    Row(
        modifier = Modifier.padding(start = Spacing.step3, end = Spacing.step4),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null counter or list hides only that piece. With both null, the row still keeps its
        // start and end padding.
        if (counter != null) {
            LifeOSText(
                text = counter,
                style = TextStyle.Mono,
                color = Palette.inkMuted,
                maxLines = 1,
            )
        }
        if (list != null) {
            IconButton(
                icon = IconName.LIST_CHECKS,
                label = list.label,
                onClick = list.perform,
                testId = list.testId,
                tint = Palette.ink,
            )
        }
    }
}
