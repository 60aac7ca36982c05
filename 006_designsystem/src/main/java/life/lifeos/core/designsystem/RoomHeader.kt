/*
 * Composes a room header bar. RoomHeader places the optional navigation, the avatar, the title
 * block and the actions in a BarRow, and gives the titles the leftover width. RoomTitles shows the
 * title with an optional tag above an optional subtitle, and marks the block as an accessibility
 * heading. When an open handler is given, openable makes the whole title block one button whose
 * focus ring, state layer and click share one interaction source.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

/**
 * Room header bar built from slots: optional navigation, the avatar, the
 * title block and trailing actions.
 */
@Composable
fun RoomHeader(
  heading: RoomHeading,
  avatar: @Composable () -> Unit,
  modifier: Modifier = Modifier,
  navigation: (@Composable () -> Unit)? = null,
  open: RoomHeaderOpen? = null,
  actions: @Composable RowScope.() -> Unit = {},
) {
  BarRow(
    modifier = modifier,
    ground = BarGround(raised = false, divider = false),
    gap = Spacing.step3,
  ) {
    // A null navigation slot emits nothing, so the avatar becomes the first child.
    navigation?.invoke()
    avatar()
    // weight(1f) lets the titles take the width left after the other slots, so long text
    // ellipsizes rather than pushing the actions out.
    RoomTitles(heading = heading, open = open, modifier = Modifier.weight(1f))
    BarActions(actions = actions)
  }
}

@Composable
private fun RoomTitles(heading: RoomHeading, open: RoomHeaderOpen?, modifier: Modifier) {
  Column(
    modifier = modifier.openable(open).semantics { heading() },
    verticalArrangement = Arrangement.spacedBy(Spacing.section),
    horizontalAlignment = Alignment.Start,
  ) {
    Row(
      horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // fill = false lets the title shrink to make room for the tag while a short title keeps its
      // natural width, so the tag stays right beside it.
      LifeOSText(
        text = heading.title,
        style = TextStyle.Title,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.weight(1f, fill = false),
      )
      heading.tag?.let { tag ->
        RowTag(text = tag, modifier = Modifier.testTag("room-head-tag"))
      }
    }
    heading.subtitle?.let { sub ->
      LifeOSText(
        text = sub,
        style = TextStyle.CaptionRegular,
        color = Palette.inkSecondary,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
      )
    }
  }
}

/** Makes the title block a single clickable target when [open] is given. */
@Composable
private fun Modifier.openable(open: RoomHeaderOpen?): Modifier {
  // With no handler the block stays non-interactive and the modifier chain is unchanged.
  if (open == null) return this
  // One remembered source drives the focus ring, the state layer and the click, so all three react
  // to the same press and focus; indication = null leaves the state layer as the only press
  // feedback.
  val interaction = remember { MutableInteractionSource() }
  return this
    .focusRing(interaction, TitlesShape, Palette.accent)
    .stateLayer(interaction, Palette.ink, TitlesShape, StateLayerTone.Row)
    .handCursor()
    .clickable(
      interactionSource = interaction,
      indication = null,
      role = Role.Button,
      onClickLabel = null,
      onClick = open.onClick,
    )
    .semantics { contentDescription = open.label }
    .testTag(open.testId)
}

/**
 * Shared by the focus ring and the state layer so their outlines match.
 */
private val TitlesShape = RoundedCornerShape(Radius.md)
