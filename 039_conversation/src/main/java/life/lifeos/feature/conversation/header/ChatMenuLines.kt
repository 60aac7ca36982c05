/*
 * Builds the rows of a conversation's header menu from abstract menu entries. The class holds the
 * conversation model, optional room info, a hint text for closed settings and a flag passed to the
 * room card. `of` maps each entry to an item with a label key, icon, test id and click action.
 * Most actions push a route onto the model's optional navigator, often a room-details section
 * built by toSection; the rest change model state directly.
 */
package life.lifeos.feature.conversation.header

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.RoomActivityRoute
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.RoomDetailsSectionRoute
import life.lifeos.core.navigation.RoomMaterialsRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.model.ConversationModel

// Map each logical menu entry to its screen item; null drops Preferences/History/Block from the menu.
internal class ChatMenuLines(
  private val model: ConversationModel,
  private val room: RoomInfo?,
  private val settingsClosed: String,
  private val regular: Boolean,
) {
  /**
   * Builds a new item on every call. Only Preferences, History and Block give null, so callers
   * must drop nulls before rendering.
   */
  fun of(entry: ChatMenuEntry): ChatMenuItem? = when (entry) {
    // Opens the room card through the navigator rather than pushing a route, and passes `regular`
    // along; with no navigator the click does nothing.
    ChatMenuEntry.Info -> ChatMenuItem(
      key = StringKeys.conversationGroupMenuInfo,
      icon = IconName.INFO,
      testId = "chat-actions-info",
    ) { model.services.navigator?.let { it.openRoomCard(model.roomId, regular) } }
    ChatMenuEntry.Materials -> ChatMenuItem(
      key = StringKeys.conversationRoomScreensMaterials,
      icon = IconName.FOLDER,
      testId = "chat-actions-materials",
    ) { push(RoomMaterialsRoute(model.roomId)) }
    ChatMenuEntry.Activity -> ChatMenuItem(
      key = StringKeys.nativeActivityTitle,
      icon = IconName.TASKS,
      testId = "chat-actions-activity",
    ) { push(RoomActivityRoute(model.roomId)) }
    // Needs no navigator: it only sets the model's showsSearch flag, so search opens in place even
    // when navigation is unavailable.
    ChatMenuEntry.Search -> ChatMenuItem(
      key = StringKeys.nativeConversationSearch,
      icon = IconName.SEARCH,
      testId = "chat-actions-search",
    ) { model.showsSearch.value = true }
    ChatMenuEntry.Participants -> ChatMenuItem(
      key = StringKeys.conversationChatMenuParticipants,
      icon = IconName.GROUP,
      testId = "chat-actions-participants",
      run = toSection(RoomDetailsSection.Participants),
    )
    ChatMenuEntry.Topics -> ChatMenuItem(
      key = StringKeys.conversationChatMenuTopics,
      icon = IconName.MESSAGES_SQUARE,
      testId = "chat-actions-topics",
      run = toSection(RoomDetailsSection.Topics),
    )
    ChatMenuEntry.Invite -> ChatMenuItem(
      key = StringKeys.conversationChatMenuInvite,
      icon = IconName.USER_PLUS,
      testId = "chat-actions-invite",
      run = toSection(RoomDetailsSection.Invite),
    )
    ChatMenuEntry.Settings -> settings()
    // A destructive row that still only navigates to the Delete section; the actual deletion is
    // left to that screen.
    ChatMenuEntry.Delete -> ChatMenuItem(
      key = if (room?.purpose == RoomInfoPurpose.Channel) {
        StringKeys.conversationGroupMenuDeleteChannel
      } else {
        StringKeys.conversationGroupMenuDelete
      },
      icon = IconName.TRASH,
      testId = "chat-actions-delete",
      destructive = true,
      run = toSection(RoomDetailsSection.Delete),
    )
    ChatMenuEntry.AgentSettings -> ChatMenuItem(
      key = StringKeys.conversationAgentSettingsTitle,
      icon = IconName.AGENT,
      testId = "chat-actions-agent-settings",
      run = toSection(RoomDetailsSection.Agent),
    )
    ChatMenuEntry.NativePrompt -> ChatMenuItem(
      key = StringKeys.conversationNativePromptSettingsTitle,
      icon = IconName.AGENT,
      testId = "chat-actions-native-prompt",
      run = toSection(RoomDetailsSection.NativePrompt),
    )
    ChatMenuEntry.Leave -> ChatMenuItem(
      key = StringKeys.conversationGroupMenuLeave,
      icon = IconName.LOGOUT,
      testId = "chat-actions-leave",
      destructive = true,
      run = toSection(RoomDetailsSection.Leave),
    )
    // Archive and Restore call model.history directly instead of navigating. Their test ids are in
    // ChatMenuOffline.closed, so without write access ChatMenuOffline.open reports these rows
    // closed.
    ChatMenuEntry.Archive -> ChatMenuItem(
      key = StringKeys.messengerArchiveMove,
      icon = IconName.INBOX,
      testId = "chat-actions-archive",
    ) { model.history.archive() }
    ChatMenuEntry.Restore -> ChatMenuItem(
      key = StringKeys.messengerArchiveRestore,
      icon = IconName.INBOX,
      testId = "chat-actions-archive-restore",
    ) { model.history.restore() }
    // These entries have no row in this menu.
    ChatMenuEntry.Preferences, ChatMenuEntry.History, ChatMenuEntry.Block -> null
  }

  // Opens the settings section of the room-details screen; the row is disabled, showing the closed hint,
  // when ChatMenuEntries.settingsOpen says the room has no settings for this viewer.
  private fun settings(): ChatMenuItem {
    // Computed once and used for both enabled and note, so the hint shows exactly when the row is
    // disabled. For example, open = false gives enabled = false and note = settingsClosed.
    val open = ChatMenuEntries.settingsOpen(room)
    return ChatMenuItem(
      key = StringKeys.conversationGroupMenuSettings,
      icon = IconName.SETTINGS,
      testId = "chat-actions-settings",
      enabled = open,
      note = if (open) null else settingsClosed,
      run = toSection(RoomDetailsSection.Settings),
    )
  }

  // A menu row that opens one section of the room-details screen.
  private fun toSection(section: RoomDetailsSection): () -> Unit =
    { push(RoomDetailsSectionRoute(model.roomId, section)) }

  // Push onto the model's navigator, if there is one.
  private fun push(route: Route) {
    // With no navigator the route is dropped silently, so every row built on toSection or push
    // becomes a no-op.
    model.services.navigator?.push(route)
  }
}
