package life.lifeos.desktop.notify

/**
 * One already-localized desktop notification. A null [roomId] means there is no room target to
 * open. [accountId] identifies the account that owns this notice, and [readable] is its
 * interruption level.
 */
data class DesktopNotice(
    val roomId: String?,
    val title: String,
    val text: String,
    val accountId: String? = null,
    val readable: Boolean = false,
)
