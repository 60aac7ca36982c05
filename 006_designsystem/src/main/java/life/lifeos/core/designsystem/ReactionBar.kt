package life.lifeos.core.designsystem

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * The reaction surface — a set of reaction signals with counts, each a pill.
 *
 * Chips wrap onto additional lines through [FlowLayout] rather than scrolling horizontally.
 *
 * Each chip exposes its item's label as its content description and, when [onToggle] is
 * non-null, is pressable: a [androidx.compose.ui.semantics.Role.Button] that is `selected`
 * when the reaction is the user's own. The visual tone (`accent` fill vs `raised`) follows the
 * same flag.
 */
@Composable
fun ReactionBar(
    items: List<ReactionChipItem>,
    testId: String,
    onToggle: ((emoji: String) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    FlowLayout(
        modifier = modifier,
        spacing = Spacing.step1,
    ) {
        // Keying by emoji lets each chip's remembered interaction source and lambdas follow its
        // reaction when the list reorders.
        items.forEach { item ->
            key(item.emoji) {
                // Remembering per toggle and item keeps the click lambda's identity stable across
                // recompositions, and a changed item builds a fresh one. When onToggle is null
                // this stays null and the chip is display-only.
                val handleToggle = onToggle?.let { toggle -> remember(toggle, item) { { toggle(item.emoji) } } }
                ReactionChip(item, testId, handleToggle)
            }
        }
    }
}

@Composable
private fun ReactionChip(
    item: ReactionChipItem,
    testId: String,
    onClick: (() -> Unit)?,
) {
    // Used for both the count text and the press-feedback tint.
    val ink = if (item.mine) Palette.ink else Palette.inkSecondary
    // One source feeds the focus ring, the selectable node and the state layer, so focus and press
    // feedback come from the same interactions.
    val interactionSource = remember { MutableInteractionSource() }
    val chipModifier = Modifier
        .heightIn(min = ChatMetrics.reactionHeight)
        .then(
            if (onClick != null) {
                Modifier
                    .focusRing(interactionSource, PillShape, Palette.accent)
                    .handCursor()
                    // `selectable` keeps the mine-toggle state on the pressable node itself,
                    // announced as a button; the state layer below draws the press feedback.
                    .selectable(
                        selected = item.mine,
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.Button,
                        onClick = onClick,
                    )
            } else {
                // Without a handler the chip gets no focus ring, click role or selected state, but
                // keeps its description.
                Modifier
            },
        )

    // The chip is described by its item's label; the emoji and count texts clear their own
    // semantics so they aren't read out separately. The semantics lambda is remembered per item.
    val label = item.label
    // Keyed on item so a changed label rebuilds the lambda instead of announcing the old one.
    val semanticsAction = remember(item) {
        { s: SemanticsPropertyReceiver -> s.contentDescription = label }
    }
    Row(
        modifier = chipModifier
            .semantics(mergeDescendants = false, semanticsAction)
            .testTag(testId)
            .surface(if (item.mine) SurfaceTone.Accent else SurfaceTone.Raised, PillShape)
            .stateLayer(interactionSource, ink, PillShape)
            .padding(horizontal = Spacing.step2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LifeOSText(
            text = item.emoji,
            style = TextStyle.Body,
            modifier = Modifier.clearAndSetSemantics { },
        )
        LifeOSText(
            text = item.count.toString(),
            style = TextStyle.LabelL,
            color = ink,
            modifier = Modifier.clearAndSetSemantics { },
        )
    }
}
