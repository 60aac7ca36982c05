/*
 * Draws one chat message row in Compose. MessageRowView reads the set of chosen messages from the
 * selection flow and turns it into a three-state `checked` value. It then lays out swipe-to-reply,
 * an optional checkbox and the avatar or its placeholder, and hands the bubble to MessageColumn.
 * MessageColumn wraps the bubble with its footer and owns the local `opening` state. Long press,
 * context click and tap use that state to open the message menu as a sheet or a popup, or to
 * toggle the message while selecting.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.FooteredMessage
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalBubbleFound
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.MenuOpening
import life.lifeos.core.designsystem.MenuWidth
import life.lifeos.core.designsystem.SelectionMark
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.bubbleMaxWidth
import life.lifeos.core.designsystem.contextMenu
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.components.chat.SwipeToReply
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.ChatItem
import life.lifeos.feature.telegramchat.logic.MessageAction
import life.lifeos.feature.telegramchat.logic.MessageMenuRules

/**
 * Used when the menu has no selection, so there is always a flow to collect; its map is always
 * empty, which makes `checked` null.
 */
private val NO_SELECTION = MutableStateFlow<Map<Long, ChatItem.Message>>(emptyMap())

/** One message line: swipe to reply, selection mark, avatar and the bubble column. */
@Composable
internal fun MessageRowView(
  item: ChatItem.Message,
  avatarOf: (TelegramMessage) -> AvatarContent,
  actions: MessageRowActions,
  /** Provided to the bubble as [LocalBubbleFound]. */
  highlighted: Boolean,
) {
  val message = item.message
  // The map is keyed by message id, so membership is checked with `message.id`.
  val chosen by (actions.menu.selection?.chosen ?: NO_SELECTION).collectAsStateWithLifecycle()
  // null while nothing is selected; otherwise whether this message is among the chosen ones.
  val checked: Boolean? = if (chosen.isEmpty()) null else chosen.containsKey(message.id)

  // Swiping is off while any message is selected, and also where the place cannot send.
  SwipeToReply(
    enabled = actions.menu.place.canSend && checked == null,
    onReply = { actions.menu.perform(MessageAction.Reply, item) },
  ) {
    // Padding goes on the side opposite the sender, so a bubble never spans the full row. The
    // arrangement pushes the children to the end for outgoing messages and to the start for
    // incoming ones.
    Row(
      modifier =
        Modifier.fillMaxWidth()
          .then(
            if (message.outgoing) Modifier.padding(start = Spacing.step6)
            else Modifier.padding(end = Spacing.step6),
          )
          .testTag("telegram-message-${message.id}"),
      horizontalArrangement =
        Arrangement.spacedBy(Spacing.step2, if (message.outgoing) Alignment.End else Alignment.Start),
      verticalAlignment = Alignment.Top,
    ) {
      // The checkbox shows only in selection mode. It is ticked when this message's id is among
      // the chosen.
      checked?.let {
        SelectionMark(
          mark = SelectionMarkKind.Checkbox,
          selected = it,
          modifier = Modifier.testTag("telegram-message-check"),
        )
      }
      // Only incoming rows that reserve an avatar get this slot. When the avatar is hidden, a
      // spacer of the same size keeps the bubble at the same indent as in rows that show one.
      if (!message.outgoing && item.reservesAvatar) {
        if (item.showsAvatar) {
          AvatarStamp(content = avatarOf(message), size = AvatarSize.Md)
        } else {
          Spacer(Modifier.size(LayoutMetrics.chatSenderAvatar))
        }
      }
      CompositionLocalProvider(LocalBubbleFound provides highlighted) {
        // `fill = false` lets the column shrink to its content, using at most the remaining width,
        // and `widthIn` also caps it at the bubble maximum.
        MessageColumn(item, actions, checked, Modifier.weight(1f, fill = false).widthIn(max = bubbleMaxWidth()))
      }
    }
  }
}

/**
 * The bubble with its footer, aligned to the sender's side, together with the message menu.
 */
@Composable
private fun MessageColumn(
  item: ChatItem.Message,
  actions: MessageRowActions,
  checked: Boolean?,
  modifier: Modifier,
) {
  val message = item.message
  // Null means the menu is closed. It holds the context-click position or `MenuOpening.Touch`
  // after a long press.
  var opening by remember { mutableStateOf<MenuOpening?>(null) }
  val haptic = rememberHaptic()

  // Reactions are offered only where the menu rules allow them for this place.
  val onReact: ((String) -> Unit)? =
    if (MessageMenuRules.reacts(message, actions.menu.place)) {
      { emoji -> actions.menu.react(message, emoji) }
    } else {
      // With a null handler, the footer is given no way to add a reaction.
      null
    }

  FooteredMessage(footer = messageFooter(message, onReact), side = if (message.outgoing) Alignment.End else Alignment.Start, modifier = modifier) {
    // Context clicks open the menu only outside selection mode; during selection they do nothing.
    Box(
      modifier =
        Modifier.contextMenu { at -> if (checked == null) opening = at }
          .combinedClickable(
            interactionSource = null,
            indication = null,
            role = Role.Button,
            onLongClickLabel = text(StringKeys.telegramChatMenuLabel),
            // Long press opens the menu; while selecting, it toggles the message instead.
            onLongClick = {
              haptic(Haptic.Impact)
              if (checked == null) opening = MenuOpening.Touch else actions.menu.selection?.toggle(item)
            },
            // A plain tap only toggles the message while selecting.
            onClick = { if (checked != null) actions.menu.selection?.toggle(item) },
          )
    ) {
      MessageBubbleView(item, actions.openReply, actions.openOrigin)
      // Any width class other than regular counts as narrow.
      val narrow = !LocalWindowWidthClass.current.isRegular
      // Narrow windows show the menu as a sheet, regular ones as a popup menu.
      if (narrow && opening != null) LifeOSSheet(onDismiss = { opening = null }) { MessageMenuContent(item, actions.menu) { opening = null } }
      // On narrow windows the popup gets a null opening, so only the sheet appears. Both menus
      // close by resetting `opening`. The spotlight redraws the bubble with a reply tap that does
      // nothing.
      ActionMenu(
        opening = if (narrow) null else opening,
        onDismiss = { opening = null },
        width = MenuWidth.Wide,
        spotlight = { MessageBubbleView(item, onOpenReply = {}) },
      ) { MessageMenuContent(item, actions.menu) { opening = null } }
    }
  }
}
