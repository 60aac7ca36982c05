/*
 * Renders a horizontally scrollable pill of emoji reactions and reports the picked emoji string
 * through onPick. ReactionPicker builds one ReactionOption per item and hands it a closure bound
 * to that item's emoji. Each option keeps its own interaction source and shares it among its
 * focus, selection and state-layer modifiers.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun ReactionPicker(
  items: List<ReactionPickerItem>,
  testId: String,
  onPick: (String) -> Unit,
  modifier: Modifier = Modifier,
) {
  Row(
    modifier = modifier
      .surface(SurfaceTone.Floating, PillShape)
      .horizontalScroll(rememberScrollState())
      .padding(horizontal = Spacing.step2, vertical = Spacing.step1),
    horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Keying by emoji lets each option's remembered interaction source stay with its item when the
    // list is reordered.
    items.forEach { item ->
      key(item.emoji) {
        ReactionOption(
          item = item,
          testId = testId,
          onClick = { onPick(item.emoji) },
        )
      }
    }
  }
}

@Composable
private fun ReactionOption(
  item: ReactionPickerItem,
  testId: String,
  onClick: () -> Unit,
) {
  // remember keeps one source across recompositions, so the focusRing, selectable and stateLayer
  // modifiers all read the same focus and press state.
  val interaction = remember { MutableInteractionSource() }
  // The default indication is switched off and stateLayer gets the shared source instead. Every
  // option carries the same testId tag, and a selected item gets the accentSoft circle instead of
  // a transparent background.
  Box(
    modifier = Modifier
      .size(Metrics.touchTarget)
      .focusRing(interaction, CircleShape, Palette.accent)
      .handCursor()
      .selectable(
        selected = item.selected,
        interactionSource = interaction,
        indication = null,
        role = Role.Button,
        onClick = onClick,
      )
      .semantics(mergeDescendants = false) { contentDescription = item.label }
      .testTag(testId)
      .background(if (item.selected) Palette.accentSoft else Color.Transparent, CircleShape)
      .stateLayer(interaction, Palette.ink, CircleShape),
    contentAlignment = Alignment.Center,
  ) {
    // Clearing the emoji's semantics makes screen readers announce the Box's label rather than the
    // raw emoji.
    LifeOSText(
      text = item.emoji,
      style = TextStyle.TitleL,
      modifier = Modifier.clearAndSetSemantics { },
    )
  }
}
