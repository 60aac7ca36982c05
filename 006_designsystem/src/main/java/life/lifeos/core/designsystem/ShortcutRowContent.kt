package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

/** Display model for a shortcut row. */
@Immutable
data class ShortcutRowContent(
    val icon: IconName,
    val title: String,
    val sub: String? = null,
    val unread: Int = 0,
    val unreadLabel: String? = null,
    val officialLabel: String? = null,
)
