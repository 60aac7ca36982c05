/*
 * Draws the new-chat screen. A search field bound to the view's query comes first, followed by a
 * lazy list. The list holds the create actions, then an optional error line, then the people
 * directory. State comes in through NewChatView, and every user input goes back out through the
 * NewChatCalls callbacks. The busy flag disables only the Quick action and is also handed to the
 * people section.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemState
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

@Composable
fun NewChatContent(view: NewChatView, calls: NewChatCalls) {
  // The create actions are shown only while the query is blank.
  val showsActions = view.query.isBlank()
  SearchField(
    placeholder = text(StringKeys.messengerNewChatSearch),
    text = view.query,
    onTextChange = calls.onQuery,
    testId = "new-chat-search",
    modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.step4, vertical = Spacing.step2),
  )
  // The search field is emitted before the list as a sibling, not as a list item. List items
  // appear in this order: actions, error, people.
  LazyColumn(Modifier.fillMaxSize().formColumn()) {
    if (showsActions) {
      newChatActions(calls.onAction, view.busy)
    }
    // The error row exists only while view.error is non-null, and it uses one fixed key.
    view.error?.let { error ->
      item(key = "new-chat-error") {
        InlineStatus(
          text = LocalLocalizer.current.message(error),
          tone = InlineStatusTone.Error,
          modifier =
            Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2)
              .testTag("new-chat-error"),
        )
      }
    }
    // PeopleHost bundles the callbacks, busy and showsActions so the people section sees the same
    // state as the rest of the screen.
    newChatPeople(view.directory, PeopleHost(calls, view.busy, showsActions))
  }
}

private fun LazyListScope.newChatActions(onAction: (NewChatAction) -> Unit, busy: Boolean) {
  // Rows follow the enum's declaration order, and their keys come from rawValue. Two entries
  // sharing a rawValue would give duplicate keys, which LazyColumn rejects.
  items(NewChatAction.entries, key = { "new-chat-action-${it.rawValue}" }) { action ->
    MenuItem(
      text = MenuItemText(text(action.title)),
      testId = "new-chat-action-${action.rawValue}",
      onClick = { onAction(action) },
      icon = action.icon,
      state = if (action == NewChatAction.Quick && busy) MenuItemState.Disabled else MenuItemState.Enabled,
    )
  }
}

/**
 * The when has no else branch, so adding a NewChatAction entry will not compile until it gets an
 * icon here and a title below.
 */
private val NewChatAction.icon: IconName
  get() =
    when (this) {
      NewChatAction.Quick -> IconName.BOLT
      NewChatAction.Agent -> IconName.AGENT
      NewChatAction.Group -> IconName.GROUP
      NewChatAction.Channel -> IconName.CHANNEL
      NewChatAction.Invite -> IconName.USER_PLUS
    }

private val NewChatAction.title: StringKey
  get() =
    when (this) {
      NewChatAction.Quick -> StringKeys.messengerNewChatActionQuick
      // Agent reuses the agents library's create label rather than a new-chat key.
      NewChatAction.Agent -> StringKeys.messengerAgentsLibraryCreate
      NewChatAction.Group -> StringKeys.messengerNewChatActionGroup
      NewChatAction.Channel -> StringKeys.messengerNewChatActionChannel
      NewChatAction.Invite -> StringKeys.messengerNewChatActionInvite
    }
