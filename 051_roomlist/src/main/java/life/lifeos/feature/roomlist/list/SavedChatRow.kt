/*
 * Composables for the room list's Saved Messages entry: SavedChatRow draws a connected saved chat
 * with its time, unread count and preview line, and SavedOfferRow draws a placeholder row whose
 * click asks to connect Telegram. Each row passes one MutableInteractionSource to both its
 * clickable modifier and ChatRowSurface, so the surface sees the presses the click produces, while
 * the clickable itself draws no indication.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.ChatRow
import life.lifeos.core.designsystem.ChatRowContent
import life.lifeos.core.designsystem.ChatRowState
import life.lifeos.core.designsystem.ChatRowSurface
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rowTime
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.telegram.TelegramRowPreview
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramSavedChat
import life.lifeos.core.telegram.telegramRowLine

/** The user's Telegram "Saved Messages" chat as a row of the room list. */
@Composable
internal fun SavedChatRow(
    saved: TelegramSavedChat,
    selected: Boolean,
    onOpen: () -> Unit,
) {
    val localizer = LocalLocalizer.current
    val timeFormat = rememberTimeFormat()
    // Remembered so the same source survives recomposition; the clickable and ChatRowSurface must
    // share this one instance.
    val interactionSource = remember { MutableInteractionSource() }
    val dialog = saved.dialog
    // A missing dialog counts as zero unread, and a missing last message leaves the time empty.
    val unread = dialog?.unreadCount ?: 0L
    // The unread count is clamped before toInt, so 3_000_000_000 shows as 2_147_483_647 instead of
    // wrapping negative, while the label gets the unclamped Long. markedUnreadLabel stays null
    // unless a dialog exists and markedUnread is true.
    val content =
        ChatRowContent(
            avatar = AvatarContent.Saved,
            title = text(StringKeys.telegramSavedTitle),
            time = dialog?.lastMessage?.let { timeFormat.rowTime(it.sentAt, timeFormat.now) }.orEmpty(),
            unread = unread.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
            unreadLabel = text(StringKeys.messengerRowUnread, mapOf("count" to unread)),
            markedUnreadLabel =
                dialog
                    ?.markedUnread
                    ?.takeIf { it }
                    ?.let { text(StringKeys.messengerRoomHistoryMarkedUnread) },
        )
    val state = if (selected) ChatRowState.Selected else ChatRowState.Default
    // Keyed on selected, so the semantics lambda is rebuilt only when selection flips and always
    // reports the current value.
    val selectedSemantics: SemanticsPropertyReceiver.() -> Unit = remember(selected) { { this.selected = selected } }
    val clickModifier =
        Modifier
            .clickable(interactionSource, indication = null, role = Role.Button, onClick = onOpen)
            .semantics(properties = selectedSemantics)
            .testTag("room-list-saved")
    ChatRowSurface(state = state, interaction = interactionSource, modifier = clickModifier) {
        ChatRow(content = content) {
            // The preview line is drawn only when a dialog exists; without one the row shows just
            // the avatar, title and counters.
            dialog?.let { TelegramRowPreview(telegramRowLine(localizer, it, null, saved.previews)) }
        }
    }
}

/** A Saved Messages row that invites connecting Telegram. */
@Composable
internal fun SavedOfferRow(onConnect: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    ChatRowSurface(
        state = ChatRowState.Default,
        interaction = interactionSource,
        modifier =
            Modifier
                .clickable(interactionSource, indication = null, role = Role.Button, onClick = onConnect)
                .testTag("room-list-saved-connect"),
    ) {
        // Empty time and default unread values, because there is no dialog yet.
        ChatRow(
            content =
                ChatRowContent(
                    avatar = AvatarContent.Saved,
                    title = text(StringKeys.telegramSavedTitle),
                    time = "",
                ),
        ) {
            // The offer text takes the place of a message preview line.
            Text(
                text = text(StringKeys.telegramSavedOffer),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
