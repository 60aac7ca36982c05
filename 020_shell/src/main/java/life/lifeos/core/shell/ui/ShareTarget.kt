/*
 * Models where a share goes: the saved chat route or a listed room.
 */
package life.lifeos.core.shell.ui

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.navigation.TelegramChatRoute

/**
 * Sealed, so a `when` over it covers exactly these two cases.
 */
sealed interface ShareTarget {
    class Saved(val route: TelegramChatRoute) : ShareTarget

    class Room(val room: RoomEntry) : ShareTarget
}
