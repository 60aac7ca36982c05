package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

/**
 * Everything one folder row shows.
 *
 * @property chats The coverage string, or null when there is none.
 * @property unread Unread count.
 * @property unreadLabel Accessibility label for the unread count, if any.
 */
@Immutable
data class FolderRowContent(
    val title: String,
    val chats: String? = null,
    val unread: Int = 0,
    val unreadLabel: String? = null,
    val open: Boolean = false,
    val icon: IconName = IconName.FOLDER,
)
