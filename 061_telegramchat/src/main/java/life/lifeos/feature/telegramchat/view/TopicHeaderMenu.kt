/*
 * Renders the chat header's topic menu, where one remembered open flag drives a dropdown of topic
 * commands. The header button sets the flag, while dismissal and the items' close callback clear
 * it, and each chosen command goes to the manager together with the topic it was built from.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import life.lifeos.core.contracts.TelegramForumTopic
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.telegram.TopicCommands
import life.lifeos.core.featurekit.telegram.TopicManager
import life.lifeos.core.featurekit.telegram.TopicMenuItems
import life.lifeos.core.strings.StringKeys

/**
 * The topic menu mounted into the chat header. A header `IconButton` opens an [ActionMenu] whose
 * content is `TopicMenuItems` over the topic's [TopicCommands], handing each pick to
 * [TopicManager.pick].
 */
@Composable
fun TopicHeaderMenu(topic: TelegramForumTopic, manager: TopicManager) {
    // Remembered so the open state survives recomposition; the menu starts closed whenever this
    // composable enters composition.
    var menuOpen by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(
            icon = IconName.MORE,
            label = text(StringKeys.telegramChatMenuLabel),
            testId = "telegram-topic-header-menu",
            onClick = { menuOpen = true },
        )
        ActionMenu(expanded = menuOpen, onDismiss = { menuOpen = false }) {
            // Commands are rebuilt from the topic on each recomposition of this content, and the
            // close callback lets an item shut the menu.
            TopicMenuItems(
                topic = topic,
                commands = TopicCommands.of(topic, true),
                close = { menuOpen = false },
                pick = { command -> manager.pick(topic, command) },
            )
        }
    }
}
