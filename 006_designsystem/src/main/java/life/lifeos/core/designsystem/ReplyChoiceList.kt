package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role

/**
 * The reply options of an agent turn as full-width cards, plus an optional
 * trailing "own reply" card.
 *
 * Every choice is a [SuggestionItem] with its own [SuggestionItem.testId]
 * and its `perform` wired as the click action. [busyIndex] marks the choice
 * whose tap is in flight; all choices stop taking input while any tap is
 * pending. [recommended] is shown as a badge on the first choice only.
 *
 * @param busyIndex Index of the choice being sent, or null when idle.
 * @param own Optional trailing card, drawn muted.
 * @param enabled False disables every choice.
 */
@Composable
public fun ReplyChoiceList(
    items: List<SuggestionItem>,
    modifier: Modifier = Modifier,
    busyIndex: Int? = null,
    own: SuggestionItem? = null,
    enabled: Boolean = true,
    recommended: String? = null,
) {
    // Any non-null index disables every card, the own card included, so a second tap can't be sent
    // while one is pending.
    val busy = busyIndex != null
    // Choices are stacked full-width, one card per row.
    Column(
        modifier = modifier.testTag("reply-choices"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // An index outside the list spins no card but still disables them all. With an empty list
        // the recommended badge never shows.
        items.forEachIndexed { index, item ->
            ReplyChoice(
                item,
                ChoiceLook(
                    pending = busy || !enabled,
                    busy = busyIndex == index,
                    badge = if (index == 0) recommended else null,
                ),
            )
        }
        // The own card shares the pending state but never spins and never carries the badge.
        own?.let { ReplyChoice(it, ChoiceLook(pending = busy || !enabled, busy = false, own = true)) }
    }
}

@Composable
private fun ReplyChoice(item: SuggestionItem, look: ChoiceLook) {
    // One remembered source feeds the surface tone, hover layer, focus ring and click, so all of
    // them react to the same press, hover and focus.
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    // A busy card is always pending too, so the card that shows the spinner can't be tapped again.
    val enabled = !look.pending
    val busy = look.busy
    // A resting card is raised; while pressed or busy it is drawn pressed.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Metrics.touchTarget)
                .surface(
                    tone = if (pressed || busy) SurfaceTone.Pressed else SurfaceTone.Raised,
                    shape = PlateShape,
                )
                // Hover overlay in ink, clipped to the plate's shape.
                .stateLayer(source, color = Palette.ink, shape = PlateShape, tone = StateLayerTone.Hover)
                .focusRingInside(source, Palette.accent)
                .handCursor(enabled)
                .clickable(
                    interactionSource = source,
                    indication = null,
                    enabled = enabled,
                    role = Role.Button,
                    onClick = item.perform,
                ).testTag(item.testId)
                .padding(horizontal = Spacing.step4, vertical = Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val labelColor = if (look.own) Palette.inkMuted else Palette.ink
        val glyphColor = if (look.own) Palette.inkSecondary else Palette.ink
        // The spinner takes the icon's place. An item without an icon shows nothing here when
        // idle.
        if (busy) {
            Spinner(size = SpinnerSize.Md)
        } else {
            item.icon?.let {
                LifeOSIcon(
                    it,
                    size = Metrics.iconSizeCompact,
                    tint = glyphColor,
                )
            }
        }
        // The optional badge sits above the choice's label.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.xs4),
        ) {
            // The badge is only set for the first choice.
            look.badge?.let { ChoiceBadge(it) }
            LifeOSText(item.label, TextStyle.Body, color = labelColor)
        }
    }
}

@Composable
private fun ChoiceBadge(label: String) {
    LifeOSText(
        text = label,
        style = TextStyle.Label,
        modifier = Modifier.testTag("reply-choice-recommended"),
        color = Palette.inkMuted,
    )
}
