package life.lifeos.core.shell.ui

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.navigation.TelegramChatRoute

/** The share choices; [isEmpty] tells whether there is nothing to choose from. */
internal class ShareList(
    val saved: TelegramChatRoute?,
    val rooms: List<RoomEntry>,
) {
    /**
     * A saved route alone is enough to make the list non-empty.
     */
    val isEmpty: Boolean get() = saved == null && rooms.isEmpty()
}
