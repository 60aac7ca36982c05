/*
 * Models file operation kinds as an open set. Twenty fixed objects each carry a wire string in
 * raw, and any other string is kept as Unknown holding that same string. The companion's of maps a
 * string back to a kind by scanning the known list. The type is annotated to serialize through
 * FileOperationKindSerializer, which is built from of and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = FileOperationKindSerializer::class)
sealed interface FileOperationKind {
    /**
     * The string form of the kind. of matches on it exactly, so editing a value here changes which
     * string maps to that object.
     */
    val raw: String

    data object CreateFolder : FileOperationKind { override val raw: String = "create_folder" }
    data object Rename : FileOperationKind { override val raw: String = "rename" }
    data object Move : FileOperationKind { override val raw: String = "move" }
    data object Copy : FileOperationKind { override val raw: String = "copy" }
    data object ReplaceContent : FileOperationKind { override val raw: String = "replace_content" }
    data object SetFavorite : FileOperationKind { override val raw: String = "set_favorite" }
    data object Trash : FileOperationKind { override val raw: String = "trash" }
    data object Restore : FileOperationKind { override val raw: String = "restore" }
    data object DeletePermanently : FileOperationKind { override val raw: String = "delete_permanently" }
    data object SetPermission : FileOperationKind { override val raw: String = "set_permission" }
    data object RemovePermission : FileOperationKind { override val raw: String = "remove_permission" }
    data object TransferOwnership : FileOperationKind { override val raw: String = "transfer_ownership" }
    data object AcceptOwnership : FileOperationKind { override val raw: String = "accept_ownership" }
    data object CreateShortcut : FileOperationKind { override val raw: String = "create_shortcut" }
    data object CreateWorkspaceDocument : FileOperationKind { override val raw: String = "create_workspace_document" }
    data object PrepareExport : FileOperationKind { override val raw: String = "prepare_export" }
    data object PrepareChatAttachment : FileOperationKind { override val raw: String = "prepare_chat_attachment" }
    data object DisconnectSource : FileOperationKind { override val raw: String = "disconnect_source" }
    data object CancelOperation : FileOperationKind { override val raw: String = "cancel_operation" }
    data object Upload : FileOperationKind { override val raw: String = "upload" }
    // Any raw value not among the known kinds.
    data class Unknown(override val raw: String) : FileOperationKind

    companion object {
        /**
         * Lookup table for of. An object left out of this list is never returned by of, and its
         * string comes back as Unknown instead.
         */
        val known: List<FileOperationKind> = listOf(
            CreateFolder, Rename, Move, Copy, ReplaceContent, SetFavorite, Trash, Restore,
            DeletePermanently, SetPermission, RemovePermission, TransferOwnership, AcceptOwnership,
            CreateShortcut, CreateWorkspaceDocument, PrepareExport, PrepareChatAttachment,
            DisconnectSource, CancelOperation, Upload,
        )
        /**
         * Linear scan with case-sensitive equality. For example, of("move") returns Move, while
         * "Move" or "" return Unknown with that string. The raw values are distinct, so at most
         * one entry can match. Unknown("move") built directly is not equal to Move.
         */
        fun of(raw: String): FileOperationKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
