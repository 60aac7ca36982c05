package life.lifeos.core.featurekit.sources

import life.lifeos.core.designsystem.icons.IconName

/**
 * One place inside a chat source (a mailbox, a label, a Telegram folder): its id, how it is
 * labelled, its icon and unread count, its size when known, the actions it offers and whether
 * chats can be dropped into it.
 */
data class SourceFolder(
    val id: String,
    val label: SourceLabel,
    val icon: IconName,
    val unread: Int = 0,
    val size: Int? = null,
    val actions: Set<FolderAction> = emptySet(),
    val acceptsRooms: Boolean = false,
)
