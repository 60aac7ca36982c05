/*
 * Renders one forum topic as a list row with an optional context menu. The sub line is joined from
 * the latest message's sender and text, and the unread badge appears only for counts above zero.
 * The context-menu gesture stores a MenuOpening in local state. ActionMenu reads that state to
 * appear and clears it on dismiss or on a pick. Without a menu, no gesture is attached and no
 * ActionMenu is composed.
 */
package life.lifeos.feature.telegram.topics

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.TelegramForumTopic
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.Badge
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuOpening
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.contextMenu
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.telegram.TopicCommands
import life.lifeos.core.telegram.topicRowLine

/**
 * One forum topic: its avatar, title and latest message, and its unread count. With a [menu] the
 * row's context menu offers the topic's commands, each handed to [TopicRowMenu.pick].
 */
@Composable
internal fun TopicRow(
    topic: TelegramForumTopic,
    avatar: AvatarContent,
    onClick: () -> Unit,
    menu: TopicRowMenu? = null,
) {
    val line = LocalLocalizer.current.topicRowLine(topic.lastMessage)
    // Null means the menu is closed; set by the context-menu gesture and cleared on dismiss or
    // pick.
    var opening by remember { mutableStateOf<MenuOpening?>(null) }
    val unread = topic.unreadCount.toInt()
    Box {
        ListRow(
            title = topic.title,
            testId = "telegram-topic-${topic.id.toLong()}",
            onClick = onClick,
            modifier = if (menu != null) Modifier.contextMenu { opening = it } else Modifier,
            sub = listOfNotNull(line.sender, line.text.ifEmpty { null }).joinToString(": ").ifEmpty { null },
            leading = RowLeading.Avatar(avatar),
            trailing = if (unread > 0) RowTrailing.Custom { Badge(unread) } else RowTrailing.None,
        )
        if (menu != null) {
            ActionMenu(opening, onDismiss = { opening = null }) {
                // Commands are always listed with canManage = true, so the menu offers every
                // command TopicCommands yields for a manager.
                TopicCommands.of(topic, canManage = true).forEach { command ->
                    MenuItem(
                        text = MenuItemText(text(TopicCommands.label(command))),
                        testId = "telegram-topic-menu-${command.testId}",
                        onClick = {
                            opening = null
                            menu.pick(topic, command)
                        },
                        icon = TopicCommands.icon(command),
                    )
                }
            }
        }
    }
}
