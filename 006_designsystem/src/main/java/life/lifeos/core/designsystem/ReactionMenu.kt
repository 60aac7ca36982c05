/*
 * Shows a row of reaction chips in an action menu and reports the emoji of a tapped chip through
 * onPick. ReactionMenu builds one chip per item, and ReactionMenuOption draws a chip whose focus
 * ring, hover state and selected colour come from one interaction source.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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

@Composable
@Suppress("detekt:UseDataClass")
fun ReactionMenu(
    expanded: Boolean,
    items: List<ReactionPickerItem>,
    testId: String,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // A null opening is passed whenever expanded is false; when true, the menu opens above its
    // anchor.
    ActionMenu(
        opening = if (expanded) MenuOpening.Above else null,
        onDismiss = onDismiss,
        width = MenuWidth.Content,
    ) {
        // Keying by emoji gives each chip a stable identity across recompositions.
        Row(modifier = Modifier.padding(Spacing.step1), horizontalArrangement = Arrangement.spacedBy(Spacing.step1), verticalAlignment = Alignment.CenterVertically) {
            items.forEach { item ->
                key(item.emoji) {
                    // Remembering the lambda on onPick and item keeps the same click instance
                    // until either changes, so it always sends this item's emoji.
                    val click = remember(onPick, item) { { onPick(item.emoji) } }
                    ReactionMenuOption(item, testId, click)
                }
            }
        }
    }
}

@Composable
private fun ReactionMenuOption(
    item: ReactionPickerItem,
    testId: String,
    onClick: () -> Unit,
) {
    // One source feeds focusRing, selectable and stateLayer, so all three react to the same press,
    // hover and focus.
    val interaction = remember { MutableInteractionSource() }
    // With indication null, the only press feedback is the stateLayer added below.
    val gesture = Modifier.heightIn(min = Metrics.chipPlainHeight).focusRing(interaction, PillShape, Palette.accent).handCursor().selectable(selected = item.selected, interactionSource = interaction, indication = null, role = Role.Button, onClick = onClick)
    val description: SemanticsPropertyReceiver.() -> Unit = remember(item) { { contentDescription = item.label } }
    val tagged = gesture.semantics(properties = description).testTag(testId)
    val surface = if (item.selected) Palette.accentSoft else Palette.surfaceSunken
    val styled = tagged.background(surface, PillShape).stateLayer(interaction, Palette.ink, PillShape).padding(horizontal = DetailMetrics.chipPaddingX)
    // Clearing the emoji's semantics leaves item.label as the chip's only spoken description.
    Box(modifier = styled, contentAlignment = Alignment.Center) { LifeOSText(item.emoji, style = TextStyle.Body, modifier = Modifier.clearAndSetSemantics {}) }
}
