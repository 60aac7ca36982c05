package life.lifeos.feature.roomlist.list

import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.info
import life.lifeos.core.featurekit.drag.ChatDragActions
import life.lifeos.core.featurekit.drag.HeldChat
import life.lifeos.core.featurekit.drag.LocalChatDrag
import life.lifeos.feature.roomlist.RoomListModel

/**
 * The held chat: the room plus the folders it is already in, read from the current
 * folder catalogue.
 */
internal fun RoomListModel.heldChat(room: RoomEntry): HeldChat = HeldChat(
    roomId = room.id,
    title = room.title,
    avatar = room.info.avatarContent,
    folderIds = folders.state.value.folders
        .filter { room.id in it.roomIds }
        .map(RoomFolder::id)
        .toSet(),
)

/**
 * The drag gesture's callbacks for [room]: the held chat is built from the host's model,
 * picking it up plays an impact haptic, and [openMenu] is handed through as is.
 */
internal fun dragActions(room: RoomEntry, host: RegisterHost, haptic: (Haptic) -> Unit, openMenu: () -> Unit): ChatDragActions =
    ChatDragActions(
        chat = { host.model.heldChat(room) },
        onHold = { haptic(Haptic.Impact) },
        onMenu = openMenu,
    )

/**
 * Whether *this* row is the one the pointer picked up.
 */
@Composable
internal fun rowDragging(roomId: String): Boolean =
    LocalChatDrag.current?.held?.roomId == roomId
