/*
 * Renders the archive shortcut row in the room list. It turns an archive summary into the
 * folder-row title, chat count and unread badge, and wires the open action to the model. Pin
 * changes are saved under a fixed place key.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.RoomArchiveSummary
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.FolderRowContent
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ArchiveShortcut
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.openArchive

const val LIFEOS_ARCHIVE_PLACE = "lifeos"

@Composable
internal fun RegisterArchiveRow(
    archive: RoomArchiveSummary,
    pinned: Boolean,
    host: RegisterHost,
) {
    // unreadCount is a Long and is capped at Int.MAX_VALUE before toInt, so 3,000,000,000 shows as
    // 2,147,483,647 instead of wrapping negative; the badge and its label both use this capped
    // value.
    val unread = archive.unreadCount.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    ArchiveShortcut(
        content =
            FolderRowContent(
                title = text(StringKeys.messengerArchiveRow),
                chats = text(StringKeys.messengerArchiveCount, mapOf("count" to archive.count)),
                unread = unread,
                unreadLabel =
                    text(
                        StringKeys.messengerArchiveUnread,
                        mapOf("count" to unread),
                    ),
            ),
        action = ChatAction(text(StringKeys.messengerArchiveOpen), "room-list-archive", host.model::openArchive),
        pinned = pinned,
        onPin = { host.model.context.archivePins.pin(LIFEOS_ARCHIVE_PLACE, it) },
    )
}
