package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** The drag preview card: the dragged item's title, its avatar, a hint line, and whether it is
 *  currently over a drop target. */
@Immutable
data class DragGhostContent(
    /** The dragged node's title. */
    val title: String,
    val avatar: AvatarContent,
    val hint: String,
    val over: Boolean = false,
)
