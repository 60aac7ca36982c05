package life.lifeos.feature.roomlist.sources

/**
 * Requests from the grid's folder picker. The folder sheets are identified by the folder, or not
 * at all for create and order.
 */
sealed interface FolderRequest {
    /** Open the shared create-folder sheet. */
    data object Create : FolderRequest

    /** Edit the folder [folderId]. */
    data class Edit(val folderId: String) : FolderRequest

    /** Remove the folder [folderId]. */
    data class Remove(val folderId: String) : FolderRequest

    /** Add the conversation [roomId] to [folderId]. */
    data class Place(val roomId: String, val folderId: String) : FolderRequest

    /** Start a new folder containing the conversation [roomId]. */
    data class CreateWith(val roomId: String) : FolderRequest

    /** Reorder the folders. */
    data object Order : FolderRequest
}
