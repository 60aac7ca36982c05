package life.lifeos.feature.telegram.topics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import life.lifeos.core.contracts.TelegramForumTopic
import life.lifeos.core.designsystem.AvatarContent

/**
 * Renders the topic row at an index, with its avatar, its remembered open
 * action and the shared [menu].
 */
class TopicItemContent(
    private val items: List<TelegramForumTopic>,
    private val avatar: (TelegramForumTopic) -> AvatarContent,
    private val open: (TelegramForumTopic) -> Unit,
    private val menu: TopicRowMenu,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val topic = items[index]
        val rowAvatar = avatar(topic)
        // Keyed on open and topic, the click action keeps its identity until either one changes.
        val openRow = remember(open, topic) { OpenTopicAction(open, topic) }
        TopicRow(topic = topic, avatar = rowAvatar, onClick = openRow, menu = menu)
    }
}
