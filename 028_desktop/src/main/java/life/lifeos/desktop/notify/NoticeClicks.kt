package life.lifeos.desktop.notify

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.desktop.window.DesktopWindowModel

class NoticeClicks(
    private val window: DesktopWindowModel,
    private val scope: CoroutineScope,
    /** Selects the room in the restored shell. */
    private val openRoom: (roomId: String, accountId: String?) -> Unit,
) {
    /**
     * Tapping a notification surfaces the window and, for a message, opens its room.
     *
     * The window is shown before the room is opened; a null [roomId] only surfaces the window.
     */
    fun open(roomId: String?, accountId: String? = null) {
        // Runs in scope, so open returns at once; openRoom is called only after window.show
        // completes, never before.
        scope.launch {
            window.show()
            roomId?.let { openRoom(it, accountId) }
        }
    }
}
