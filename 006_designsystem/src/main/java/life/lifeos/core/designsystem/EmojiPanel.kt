/*
 * Renders an emoji picker that a composer button toggles open inside an action menu. The picker
 * combines a row of group tabs with an eight-column grid of the selected group's emoji. Open state
 * lives in a MutableState that the caller can own. The picker itself keeps the selected group, and
 * tapping a cell hands its string to onPick. The tabs and cells share one rounded shape, and each
 * routes one interaction source through its focus ring, click handling and state layer.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import kotlin.collections.mapOf

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/** Composer trigger plus attached emoji catalog panel. */
@Composable
fun EmojiButton(testId: String, onPick: (String) -> Unit) {
  // Plain remember, not rememberSaveable, so the panel starts closed again whenever this overload
  // leaves composition; callers needing to control or persist it use the MutableState overload.
  val open = remember { mutableStateOf(false) }
  EmojiButton(testId, open, onPick)
}

/** Composer trigger plus attached emoji catalog panel. */
@Composable
fun EmojiButton(testId: String, open: MutableState<Boolean>, onPick: (String) -> Unit) {
  Box(contentAlignment = Alignment.TopStart) {
    // The toggle lambda is remembered keyed on the state object, so its identity stays stable
    // across recompositions and only changes if a different MutableState is passed.
    IconButton(
      IconName.SMILE,
      text(StringKeys.chatComposerEmoji),
      testId,
      onClick = remember(open) { { open.value = !open.value } },
      tint = Palette.inkSecondary,
      active = open.value,
    )
    // A null opening is what this code passes when closed; dismissing only sets the state to
    // false, never toggles, so an outside tap cannot reopen it.
    ActionMenu(
      opening = if (open.value) MenuOpening.Above else null,
      onDismiss = remember(open) { { open.value = false } },
      width = MenuWidth.Wide,
    ) {
      EmojiPanel(onPick = onPick)
    }
  }
}

/** Compact emoji picker for the message composer. */
@Composable
fun EmojiPanel(onPick: (String) -> Unit, modifier: Modifier = Modifier) {
  // Survives recreation through rememberSaveable and starts on People on first display.
  var group by rememberSaveable { mutableStateOf(EmojiGroup.People) }
  Column(
    modifier = modifier.testTag("emoji-panel"),
    verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    horizontalAlignment = Alignment.Start,
  ) {
    EmojiGroupTabs(group, onSelect = { group = it })
    // Keying on the group discards the grid's remembered state, so switching tabs starts the new
    // group's grid fresh rather than reusing the previous scroll position.
    key(group) { EmojiGrid(group.emoji, onPick) }
  }
}

/**
 * Shared by tabs and cells for focus ring, background and state layer so their outlines match.
 */
private val EmojiShape = RoundedCornerShape(Metrics.menuItemRadius)
private const val EMOJI_COLUMNS = 8

@Composable
private fun EmojiGroupTabs(selected: EmojiGroup, onSelect: (EmojiGroup) -> Unit) {
  // The row is marked as a selectable group and given this label, so assistive tech treats the
  // tabs as one set.
  val label = text(StringKeys.chatEmojiGroups)
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .selectableGroup()
      .semantics { contentDescription = label },
    verticalAlignment = Alignment.Top,
  ) {
    // Tabs appear in enum declaration order, and exactly one matches the selected group.
    EmojiGroup.entries.forEach { group ->
      key(group) { EmojiGroupTab(group, group == selected) { onSelect(group) } }
    }
  }
}

@Composable
private fun RowScope.EmojiGroupTab(group: EmojiGroup, selected: Boolean, onClick: () -> Unit) {
  // The same source feeds focusRing, selectable and stateLayer; with indication null, stateLayer
  // alone shows press and hover feedback.
  val interaction = remember { MutableInteractionSource() }
  val title = text(group.title)
  // weight(1f) splits the row evenly, for example four groups each take a quarter of the width.
  Box(
    modifier = Modifier
      .weight(1f)
      .height(ChatMetrics.emojiTab)
      .focusRing(interaction, EmojiShape, Palette.accent)
      .handCursor()
      .selectable(
        selected,
        role = androidx.compose.ui.semantics.Role.Tab,
        onClick = onClick,
        interactionSource = interaction,
        indication = null,
      )
      .semantics { contentDescription = title }
      .testTag("emoji-group-${group.name.lowercase()}")
      .background(if (selected) Palette.surfaceSunken else Color.Transparent, EmojiShape)
      .stateLayer(interaction, Palette.ink, EmojiShape),
    contentAlignment = Alignment.Center,
  ) {
    // The glyph's own semantics are cleared so the tab is announced by its title, not the mark
    // character.
    LifeOSText(group.mark, TextStyle.TitleL, Modifier.clearAndSetSemantics {})
  }
}

@Composable
private fun EmojiGrid(emoji: List<String>, onPick: (String) -> Unit) {
  LazyVerticalGrid(
    columns = GridCells.Fixed(EMOJI_COLUMNS),
    modifier = Modifier
      .fillMaxWidth()
      .height(ChatMetrics.emojiGridHeight)
      .testTag("emoji-grid"),
  ) {
    // Each emoji string is its own key, so a group list containing the same string twice would
    // give duplicate keys, which lazy grids reject at runtime.
    items(emoji, key = { it }) { item ->
      EmojiCell(item) { onPick(item) }
    }
  }
}

@Composable
private fun EmojiCell(emoji: String, onClick: () -> Unit) {
  val interaction = remember { MutableInteractionSource() }
  // The emoji is passed as the "emoji" argument to the insert label, giving each cell a distinct
  // spoken description.
  val label = text(StringKeys.chatEmojiInsert, mapOf("emoji" to emoji))
  Box(
    modifier = Modifier
      .height(ChatMetrics.emojiCell)
      .focusRing(interaction, EmojiShape, Palette.accent)
      .handCursor()
      .clickable(
        interactionSource = interaction,
        indication = null,
        role = androidx.compose.ui.semantics.Role.Button,
        onClick = onClick,
        enabled = true,
        onClickLabel = null,
      )
      .semantics { contentDescription = label }
      .testTag("emoji-item")
      .stateLayer(interaction, Palette.ink, EmojiShape),
    contentAlignment = Alignment.Center,
  ) {
    // maxLines = 1 keeps multi-codepoint emoji on one line, and cleared semantics leave only the
    // insert label.
    LifeOSText(emoji, TextStyle.Display, Modifier.clearAndSetSemantics {}, maxLines = 1)
  }
}
