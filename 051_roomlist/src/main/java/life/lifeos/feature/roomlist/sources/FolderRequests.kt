package life.lifeos.feature.roomlist.sources

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.RoomFolder
import life.lifeos.feature.roomlist.showError
import life.lifeos.feature.roomlist.folders.PlacementNotice
import life.lifeos.feature.roomlist.list.RegisterHost
import life.lifeos.feature.roomlist.rules.isAutomatic

/** Fulfils the picker's folder actions: open the shared folder sheets, or add the conversation to a folder. */
fun RegisterHost.perform(request: FolderRequest, notice: PlacementNotice) {
    when (request) {
        FolderRequest.Create -> sheets.createFolder()
        FolderRequest.Order -> sheets.orderFolders()

        // Start a folder already holding this conversation.
        is FolderRequest.CreateWith -> sheets.createFolder(listOf(request.roomId))

        // Act only once the folder id resolves to a user-editable folder.
        is FolderRequest.Edit -> editable(request.folderId, "edit")?.let(sheets::editFolder)
        is FolderRequest.Remove -> editable(request.folderId, "remove")?.let { sheets.deletingFolder = it }
        is FolderRequest.Place -> editable(request.folderId, "place")
            ?.let { target -> scope.launch { place(request.roomId, target, notice) } }
    }
}

/** The folder a request names when it is still present; otherwise logged and null. */
private fun RegisterHost.folder(folderId: String): RoomFolder? {
    // Reads the folder list as it is now, since the folder may have gone after the picker was
    // shown.
    val target = model.folders.state.value.folder(folderId)
    if (target == null) {
        model.context.logger.warning("source_folder_missing", mapOf("folder" to folderId))
    }
    return target
}

/** The named folder when it exists and is not automatic; otherwise logged and null. */
private fun RegisterHost.editable(folderId: String, change: String): RoomFolder? {
    val target = folder(folderId) ?: return null
    // Automatic folders are never edited, removed or placed into. Each refusal is logged with its
    // change name.
    if (!target.isAutomatic) return target
    model.context.logger.warning(
        "source_folder_automatic",
        mapOf("folder" to folderId, "change" to change),
    )
    return null
}

/** Adds [roomId] to [folder], then tells [notice] about the move. */
private suspend fun RegisterHost.place(roomId: String, folder: RoomFolder, notice: PlacementNotice) {
    // Only rooms not yet in the folder are passed to toggle. A room already there is left as is
    // and gets no notice.
    if (roomId in folder.roomIds) return
    try {
        model.folders.toggle(roomId, folder)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        model.context.showError(e)
        // A failed toggle shows its error and gives no placement notice.
        return
    }
    // A room missing from the catalog gets no notice.
    try {
        model.context.catalog.rooms.value
            .firstOrNull { it.id == roomId }
            ?.let { room -> notice.placed(room, folder) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        model.context.showError(e)
    }
}
