package life.lifeos.feature.roomlist.list

import androidx.compose.runtime.Immutable
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.AvatarContent

/**
 * A row to be painted: the room, the flags it carries, and the avatar it is shown with.
 */
@Immutable
data class RegisterRow(
    val room: RoomEntry,
    val flags: RowFlags,
    val avatar: AvatarContent,
)
