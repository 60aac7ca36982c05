/*
 * Draws the action row shown while chat messages are selected, with an exit button, a count of the
 * chosen messages, and forward, send-to-LifeOS and delete buttons. Each of the three action
 * buttons appears only when its MessageSelection helper returns non-null for the current choice.
 * Forward and send-to-LifeOS leave selection mode and then open a route built from that helper's
 * result. Delete hands the chosen messages to the model's commands and then leaves selection mode.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramForwardRoute
import life.lifeos.core.navigation.TelegramToLifeosRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.ChatItem
import life.lifeos.feature.telegramchat.model.MessageSelection
import life.lifeos.feature.telegramchat.model.TelegramChatModel

/** The action bar shown while messages are selected. */
@Composable
internal fun MessageSelectionBar(
  model: TelegramChatModel,
  chosen: Collection<ChatItem.Message>,
  saved: Boolean,
) {
  val selection = model.selection
  // The navigator may be null. Because of the safe call below, the forward and import buttons then
  // only leave selection mode and open nothing.
  val navigator = LocalAppServices.current.navigator

  // Regular-width windows open the pickers as a sheet; compact ones push them.
  val windowWidthClass = LocalWindowWidthClass.current
  val presentation =
    if (windowWidthClass.isRegular) RoutePresentation.Sheet else RoutePresentation.Push

  val paneTitle = text(StringKeys.conversationMessageSelectionBarLabel)
  // This value is passed to MessageSelection.importable, so whether the LifeOS button shows also
  // depends on which imports are offered.
  val importsOffered = rememberImportsOffered()
  // The system back action leaves selection mode, the same as the close button.
  BackHandler(onBack = selection::exit)
  Row(
    modifier =
      Modifier.fillMaxWidth()
        .background(Palette.surface)
        .navigationBarsPadding()
        .padding(vertical = Spacing.step2, horizontal = Spacing.step2)
        .semantics { this.paneTitle = paneTitle }
        .testTag("telegram-selection-bar"),
    horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    IconButton(
      icon = IconName.CLOSE,
      label = text(StringKeys.conversationMessageSelectionExit),
      onClick = selection::exit,
      testId = "telegram-selection-exit",
    )
    // The count comes straight from chosen.size, so three chosen messages fill the string's count
    // placeholder with 3. weight(1f) lets the label take the leftover width and pushes the action
    // buttons to the end of the row.
    LifeOSText(
      text = text(StringKeys.conversationMessageSelectionCount, mapOf("count" to chosen.size)),
      style = TextStyle.Body,
      color = Palette.ink,
      modifier = Modifier.weight(1f).testTag("telegram-selection-count"),
    )

    // Forward.
    val forwardable = MessageSelection.forwardable(chosen)
    // A null result hides the forward button. A non-null result is passed unchanged as the route's
    // messageIds.
    if (forwardable != null) {
      IconButton(
        icon = IconName.SHARE,
        label = text(StringKeys.conversationMessageSelectionForward),
        onClick = {
          selection.exit()
          navigator?.open(
            TelegramForwardRoute(
              peer = model.peer.key,
              messageIds = forwardable,
              accountId = model.accountId,
            ),
            presentation,
          )
        },
        testId = "telegram-selection-forward",
      )
    }

    // Send to LifeOS. Hidden when no message gives anything to import.
    val importable = MessageSelection.importable(chosen, importsOffered)
    // The import check works the same way: a null result hides the button, and a non-null result
    // becomes the route's messageIds.
    if (importable != null) {
      IconButton(
        icon = IconName.LIFEOS,
        label = text(StringKeys.telegramImportForwardToLifeos),
        onClick = {
          selection.exit()
          navigator?.open(
            TelegramToLifeosRoute(
              peer = model.peer.key,
              messageIds = importable,
              accountId = model.accountId,
            ),
            presentation,
          )
        },
        testId = "telegram-selection-forward-lifeos",
      )
    }

    // Delete.
    val reach = MessageSelection.reach(chosen, saved)
    // Whether delete is offered depends on both the chosen messages and the saved flag.
    if (reach != null) {
      // Unlike the navigation buttons, this one sends the delete request first and only then
      // leaves selection mode. It uses the chosen collection and the same saved flag that decided
      // whether the button shows.
      IconButton(
        icon = IconName.TRASH,
        label = text(StringKeys.conversationMessageSelectionDelete),
        onClick = {
          model.commands.askDeleteMany(chosen, saved)
          selection.exit()
        },
        testId = "telegram-selection-delete",
      )
    }
  }
}
