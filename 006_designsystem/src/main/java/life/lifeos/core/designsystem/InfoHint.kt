package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.icons.IconName

/**
 * A quiet info mark bound to a hint. Hovering or focusing the mark shows the hint after a
 * short delay; clicking the mark pins it open. Back/Esc closes an open hint.
 *
 * A [InfoHintContent.Card] always shows as a helper card; a [InfoHintContent.Line] shows as
 * a tooltip on regular-width windows and as a helper card otherwise.
 */
const val HELPER_CARD_TAG: String = "helper-card"

@Composable
fun InfoHint(
    label: String,
    testId: String,
    content: InfoHintContent,
    modifier: Modifier = Modifier,
    icon: IconName = IconName.INFO,
) {
    val trigger = rememberTooltipTrigger(240L)
    // One interaction source feeds hover, the focus ring and the click, so the tint, the ring and
    // pinning all follow the same mark.
    val source = remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    Box(
        // The mark is a button labelled with the hint's label.
        modifier = modifier
            .size(ChromeMetrics.infoHintBox)
            .tooltipTrigger(trigger, 500L, false)
            // Focus ring drawn from the mark's own interaction source.
            .focusRing(source, CircleShape, Palette.accent)
            .handCursor()
            .clickable(
                interactionSource = source,
                indication = null,
                role = Role.Button,
                onClick = trigger::pin,
            )
            .semantics { contentDescription = label }
            .testTag(testId),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSIcon(
            name = icon,
            size = Metrics.iconSizeSm,
            tint = if (hovered || trigger.visible) Palette.inkSecondary else Palette.inkMuted,
        )
        // The popup sits inside the mark's box and is composed only while the trigger is visible,
        // so hiding the trigger removes it.
        if (trigger.visible) HintPopup(content = content, trigger = trigger)
    }
    // While the hint is open, Back/Esc closes it.
    BackHandler(trigger.visible, trigger::hide)
}

/** The pop-over surface: helper card or tooltip line, both closed through the trigger. */
@Composable
private fun HintPopup(content: InfoHintContent, trigger: TooltipTrigger) {
    // Put on whichever surface appears, so a card and a tooltip stay open under the same rule.
    val keepOpen = Modifier.holdsOpen(trigger)
    // A line hint becomes a helper card unless the window width class is regular.
    val card = when (content) {
        is InfoHintContent.Card -> content.card
        is InfoHintContent.Line -> if (LocalWindowWidthClass.current.isRegular) {
            // Null here means the tooltip branch below is used.
            null
        } else {
            HelperCardText("", content.text)
        }
    }
    // A card is shown for Card content, or for a Line when the window is not regular width.
    if (card != null) {
        // Cards open below the mark and tooltips open above it, each with its own gap.
        TooltipPopup(
            placement = TooltipPlacement.Below,
            gap = Spacing.step2,
            onDismiss = trigger::hide,
        ) {
            HelperCard(
                content = card,
                modifier = keepOpen.testTag(HELPER_CARD_TAG),
            )
        }
    } else if (content is InfoHintContent.Line) {
        // The type check on content lets content.text be read here.
        TooltipPopup(
            placement = TooltipPlacement.Above,
            gap = ChromeMetrics.tooltipGap,
            onDismiss = trigger::hide,
        ) {
            Tooltip(
                text = content.text,
                modifier = keepOpen.testTag("tooltip"),
            )
        }
    }
}
