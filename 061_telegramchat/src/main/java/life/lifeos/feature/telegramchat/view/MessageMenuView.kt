/*
 * Renders the body of a message's long-press menu inside a Compose column: an optional
 * quick-reaction picker, an optional select entry, then one row per message action.
 * MessageMenuRules decides which reactions and actions appear for the message and the menu's
 * place, and the MessageMenu passed in receives every pick through react, its selection or
 * perform. Each click invokes close before handing the message on. When rememberCanWrite reports
 * offline, a hint is shown first, the reaction row is dropped and the writing actions in WRITES
 * are shown disabled.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemState
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.ReactionPicker
import life.lifeos.core.designsystem.ReactionPickerItem
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.connection.OfflineUnavailableHint
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.ChatItem
import life.lifeos.feature.telegramchat.logic.MessageAction
import life.lifeos.feature.telegramchat.logic.MessageMenuRules

/** The actions whose offline state is *disabled* rather than hidden - they stay
 * discoverable but a read-only cache cannot change anything, so they must never fire.
 * Everything else in [MessageMenuRules.actions] stays enabled. */
private val WRITES = setOf(
    MessageAction.Edit,
    MessageAction.Pin,
    MessageAction.Unpin,
    MessageAction.Forward,
    MessageAction.Save,
    MessageAction.Delete,
)

/**
 * The long-press menu body: the quick-reaction row (toggling) *above* the message actions.
 * It decides *which* rows appear (via [MessageMenuRules]) and wires them to [MessageMenu].
 */
@Composable
fun ColumnScope.MessageMenuContent(item: ChatItem.Message, menu: MessageMenu, close: () -> Unit) {
    val message = item.message
    // The emoji of the first reaction marked chosen, or null when none is; it marks the selected
    // picker item and switches that item's label to the "off" wording.
    val mine = message.reactions.firstOrNull { it.chosen }?.emoji
    val canWrite = rememberCanWrite()

    // Offline: explain why some actions are unavailable before they are seen to be inert.
    if (!canWrite) OfflineUnavailableHint(Modifier.padding(horizontal = Spacing.step3))

    // Reactions are omitted entirely offline, unlike writing actions, which stay visible but
    // disabled.
    if (canWrite && MessageMenuRules.reacts(message, menu.place)) {
        val reactions = MessageMenuRules.QUICK_REACTIONS.map { emoji ->
            ReactionPickerItem(
                emoji = emoji,
                selected = emoji == mine,
                label = text(
                    if (emoji == mine) StringKeys.telegramChatMenuReactionOff else StringKeys.telegramChatMenuReactionOn,
                    mapOf("emoji" to emoji),
                ),
            )
        }
        // The picked emoji is passed to react unchanged; for the already chosen emoji only the
        // label differs, so any toggling is left to react.
        ReactionPicker(
            items = reactions,
            testId = "telegram-menu-reaction",
            onPick = { emoji -> close(); menu.react(message, emoji) },
            modifier = Modifier.padding(horizontal = Spacing.step2),
        )
    }

    // Selecting is not offered for messages migrated from another chat.
    menu.selection?.takeIf { message.migratedFrom == null }?.let { selection ->
        MenuItem(
            text = MenuItemText(text(StringKeys.messengerSelectionStart)),
            testId = "telegram-menu-select",
            onClick = { close(); selection.begin(item) },
            icon = IconName.CHECK_CIRCLE,
        )
    }

    // An album acts as one unit.
    val messages = item.album.ifEmpty { listOf(message) }
    // The rules receive the whole album so the offered actions cover the group; an album of three
    // passes three messages, while a lone message passes a list holding just itself.
    for (action in MessageMenuRules.actions(message, menu.place, messages)) {
        // Only Delete is styled destructive, and offline only actions in WRITES are disabled, so
        // Reply, Copy, ToLifeos and AskAgent stay enabled.
        MenuItem(
            text = MenuItemText(text(action.title), destructive = action == MessageAction.Delete),
            testId = "telegram-menu-${action.id}",
            onClick = { close(); menu.perform(action, item) },
            icon = action.icon,
            state = if (!canWrite && action in WRITES) MenuItemState.Disabled else MenuItemState.Enabled,
        )
    }
}

/**
 * String key for each action's row text; the when has no else branch, so a new action must be
 * given a title here before this compiles.
 */
private val MessageAction.title
    get() = when (this) {
        MessageAction.Reply -> StringKeys.telegramChatMenuReply
        MessageAction.Edit -> StringKeys.telegramChatMenuEdit
        MessageAction.Pin -> StringKeys.telegramChatMenuPin
        MessageAction.Unpin -> StringKeys.telegramChatMenuUnpin
        MessageAction.Copy -> StringKeys.telegramChatMenuCopy
        MessageAction.Forward -> StringKeys.telegramChatMenuForward
        MessageAction.ToLifeos -> StringKeys.telegramImportForwardToLifeos
        MessageAction.AskAgent -> StringKeys.telegramImportAskAgent
        MessageAction.Save -> StringKeys.telegramChatMenuSave
        MessageAction.Delete -> StringKeys.telegramChatMenuDelete
    }

/**
 * Icon for each action's row, kept exhaustive in the same way as the title mapping.
 */
private val MessageAction.icon: IconName
    get() = when (this) {
        MessageAction.Reply -> IconName.REPLY
        MessageAction.Edit -> IconName.PENCIL
        MessageAction.Pin -> IconName.PIN
        MessageAction.Unpin -> IconName.PIN_OFF
        MessageAction.Copy -> IconName.COPY
        MessageAction.Forward -> IconName.SHARE
        MessageAction.ToLifeos -> IconName.LIFEOS
        MessageAction.AskAgent -> IconName.AGENT
        MessageAction.Save -> IconName.BOOKMARK
        MessageAction.Delete -> IconName.TRASH
    }
