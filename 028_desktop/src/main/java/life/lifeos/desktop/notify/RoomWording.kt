package life.lifeos.desktop.notify

import life.lifeos.core.contracts.RoomEntry

/** Title and body wording for room notices; both default to the room title. */
class RoomWording(
    val title: (RoomEntry) -> String = { it.title },
    val body: (RoomEntry) -> String = { it.title },
)
