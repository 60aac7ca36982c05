/*
 * Draws one entry of the reply feed as a pressable avatar row. The row shows the room's avatar,
 * and the room title above a two-line subtitle built from the author's name and the excerpt. The
 * trailing side holds the message time, plus a dot badge when the reply is unread. Pressing
 * anywhere on the row calls onOpen.
 */
package life.lifeos.feature.roomlist.replies

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.ReplyFeedItem
import life.lifeos.core.designsystem.AvatarRow
import life.lifeos.core.designsystem.Badge
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.RowTitles
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.rowTime
import life.lifeos.core.strings.StringKeys

/** One reply of the feed: the room, who replied and the excerpt; an unread reply wears a dot. */
@Composable
fun ReplyFeedRow(item: ReplyFeedItem, onOpen: () -> Unit) {
    val format = rememberTimeFormat()
    val message = item.message
    PressableRow(onClick = onOpen, testId = "reply-feed-row") {
        AvatarRow(
            avatar = item.room.avatarContent,
            trailing = {
                LifeOSText(format.rowTime(message.createdAt, format.now), style = TextStyle.MonoRegular, color = Palette.inkMuted, maxLines = 1)
                if (item.unread) Badge("")
            },
        ) {
            // The name and excerpt are filled into a localized template, so their order and the
            // text joining them come from the string catalog.
            val line = text(StringKeys.nativeRoomListSenderPreview, mapOf("name" to message.author.displayName, "text" to message.excerpt))
            RowTitles(item.room.title, line, Palette.ink, Modifier, subtitleLines = 2)
        }
    }
}
