/*
 * Renders one room of the list as a ChatRow. RowFlags carries the state the room entry does not
 * hold, while the room supplies the title, time, counts and marks. The preview line is chosen by
 * rank: a running agent's activity first, then an unsent message, then the usual last-message
 * preview with its author's name. Labels come from the string catalog through the current
 * localizer.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.ChatRow
import life.lifeos.core.designsystem.ChatRowContent
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.featurekit.RoomPreviewText
import life.lifeos.core.featurekit.agentBadge
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.rowTime
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomRowSummary

/**
 * What a room row shows beside the room itself: presence, pin (and whether the pin is fixed),
 * mute, whether the row is the open room, its check in selection mode (null outside it), and an
 * unsent message.
 */
@Immutable
data class RowFlags(
    val online: Boolean = false,
    val pinned: Boolean = false,
    val fixedPin: Boolean = false,
    val muted: Boolean = false,
    val selected: Boolean = false,
    val checked: Boolean? = null,
    val failure: Boolean = false,
)

/**
 * One room as a chat row: title, time, marks and a one-line preview. [onClick] is what the mention
 * mark does; without it the mark is inert.
 */
@Composable
fun RoomRow(
    room: RoomEntry,
    flags: RowFlags,
    avatar: AvatarContent,
    onClick: (() -> Unit)? = null,
) {
    val localizer = LocalLocalizer.current
    val format = rememberTimeFormat()
    /**
     * A mention counts when the unread mention message id is set or the mention count is above
     * zero; a null count is treated as zero.
     */
    val mentioned = room.unreadMentionMessageId != null || (room.unreadMentionCount ?: 0) > 0
    /**
     * The unread count is a Long and is clamped to Int.MAX_VALUE before narrowing, so a huge count
     * shows as the largest Int instead of wrapping. The marked-unread and mention labels are null
     * unless their case holds, which leaves those marks off.
     */
    val content =
        ChatRowContent(
            avatar = avatar,
            title = room.title,
            time = format.rowTime(room.lastActivityAt, format.now),
            online = flags.online,
            pinned = flags.pinned,
            pinnedLabel = text(StringKeys.messengerRoomPreferencesMarkPinned),
            muted = flags.muted,
            mutedLabel = text(StringKeys.messengerRoomPreferencesMarkMuted),
            agentBadge = room.agentBadge,
            unread = room.unreadCount.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
            unreadLabel = text(StringKeys.messengerRowUnread, mapOf("count" to room.unreadCount)),
            markedUnreadLabel = text(StringKeys.messengerRoomHistoryMarkedUnread).takeIf { room.markedUnread == true },
            mentionLabel = text(StringKeys.messengerRowMention).takeIf { mentioned },
            onMention = onClick,
        )
    ChatRow(content) {
        // A running agent tells what it is doing; an unsent message outranks the last message.
        val activity = room.agentActivity?.let { agentStatusKey(it.kind) }
        // The branches are checked in order, so an active agent hides even an unsent message.
        val line: AnnotatedString = when {
            // The activity and failure lines have no author, and each passes the same colour for
            // both parts of the tint.
            activity != null -> PreviewLine.of(null, text(activity), PreviewTint(Palette.accent, Palette.accent))
            flags.failure -> PreviewLine.of(null, text(StringKeys.nativeConversationMessageNotSent), PreviewTint(Palette.statusDanger, Palette.statusDanger))
            else -> {
                val summary = RoomRowSummary.of(room)
                // Only a Named author gives a name; any other kind of author leaves the preview
                // without one.
                val name = (summary.author as? RoomRowSummary.Author.Named)?.name
                PreviewLine.of(name, RoomPreviewText(localizer).line(room), PreviewTint(Palette.inkMuted, Palette.ink))
            }
        }
        // The preview keeps to one line, and longer text ends in an ellipsis.
        BasicText(line, style = textStyle(TextStyle.BodyL), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
