/*
 * Draws one Telegram dialog row. It first builds a ChatRowContent from the dialog's fields and
 * localized labels, then chooses a selected or default state. It wraps the content in a
 * ChatRowSurface that carries the context menu, tap and long-press handlers, selection semantics
 * and a test tag. The message preview line is drawn by TelegramRowPreview.
 */
package life.lifeos.feature.telegram.list

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.ChatRow
import life.lifeos.core.designsystem.ChatRowContent
import life.lifeos.core.designsystem.ChatRowState
import life.lifeos.core.designsystem.ChatRowSurface
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.contextMenu
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.rowTime
import life.lifeos.core.featurekit.telegram.TelegramRowPreview
import life.lifeos.core.featurekit.telegram.dialogTitle
import life.lifeos.core.strings.StringKeys

@Composable
internal fun TelegramRow(
    data: RowData,
    taps: RowTaps,
    modifier: Modifier = Modifier,
) {
    val dialog = data.dialog
    val format = rememberTimeFormat()
    // The same interaction source goes to ChatRowSurface and to combinedClickable, so the surface
    // sees presses; with indication null the clickable draws no effect of its own.
    val interaction = remember { MutableInteractionSource() }
    val mentioned = dialog.unreadMentions > 0
    // The time is empty when there is no last message. Pinned shows only when saved is not true.
    // unreadCount is clamped to Int.MAX_VALUE before toInt, so 3000000000 becomes 2147483647
    // instead of wrapping negative, while the label gets the unclamped count.
    val content =
        ChatRowContent(
            avatar = data.avatar,
            title = LocalLocalizer.current.dialogTitle(dialog),
            time = dialog.lastMessage?.let { format.rowTime(it.sentAt, format.now) }.orEmpty(),
            online = data.online,
            pinned = dialog.pinned && dialog.saved != true,
            pinnedLabel = text(StringKeys.messengerRoomPreferencesMarkPinned),
            muted = data.muted,
            mutedLabel = text(StringKeys.messengerRoomPreferencesMarkMuted),
            unread = dialog.unreadCount.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
            unreadLabel = text(StringKeys.messengerRowUnread, mapOf("count" to dialog.unreadCount)),
            markedUnreadLabel =
                if (dialog.markedUnread) {
                    text(StringKeys.messengerRoomHistoryMarkedUnread)
                } else {
                    null
                },
            mentionLabel = if (mentioned) text(StringKeys.messengerRowMention) else null,
            reactionLabel = if (dialog.unreadReactions > 0) text(StringKeys.telegramListReactions) else null,
        )
    val state = if (data.selected) ChatRowState.Selected else ChatRowState.Default
    // Keyed on data, so the lambda is rebuilt whenever the row data changes and always reports the
    // current selected flag.
    val selectionSemantics =
        remember(data) {
            { properties: SemanticsPropertyReceiver -> properties.selected = data.selected }
        }
    ChatRowSurface(
        state = state,
        interaction = interaction,
        modifier =
            modifier
                .contextMenu(taps.menu)
                .combinedClickable(
                    interactionSource = interaction,
                    indication = null,
                    role = Role.Button,
                    onClick = taps.open,
                    onLongClick = taps.longPress,
                ).semantics(properties = selectionSemantics)
                .testTag("telegram-list-row"),
    ) {
        ChatRow(
            content = content,
            preview = { TelegramRowPreview(line = data.line) },
        )
    }
}
