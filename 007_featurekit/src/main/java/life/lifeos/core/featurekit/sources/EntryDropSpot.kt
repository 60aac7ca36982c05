package life.lifeos.core.featurekit.sources

import life.lifeos.core.featurekit.drag.DropSpot

/**
 * Where a SourceEntry accepts a dropped chat: the room lands in the entry's folder.
 * Null when the entry has no folder, does not accept rooms, or its source is not shown.
 */
internal fun SourceEntry.dropSpot(
    shown: List<ShownSource>,
    title: String,
): DropSpot? {
    val folder = folder ?: return null
    if (!acceptsRooms) return null
    // The entry's source has to be among the shown sources; without it there is no owner to take
    // the room, so no drop target.
    val owner = shown.firstOrNull { it.id == source }?.source ?: return null
    return DropSpot(folderId = folder, title = title) { chat -> owner.dropRoom(chat.roomId, folder) }
}

/**
 * The trailing "add a folder here" row, as a drop surface too: dropping a chat on it
 * puts the room into a new folder (see [ChatSource.dropRoomIntoNewFolder]).
 */
internal fun ShownSource.addDropSpot(title: String): DropSpot? {
    if (state.add == null || !state.addTakesChats) return null
    // No folder exists yet, so the spot carries no folder id and is marked as the add row instead.
    return DropSpot(folderId = "", title = title, newFolder = true) { chat ->
        source.dropRoomIntoNewFolder(chat.roomId)
    }
}
