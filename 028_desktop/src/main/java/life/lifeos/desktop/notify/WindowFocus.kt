package life.lifeos.desktop.notify

/**
 * Whether the app window is focused, and which room, if any, it has open.
 */
data class WindowFocus(
    val focused: Boolean,
    val openRoomId: String?,
)
