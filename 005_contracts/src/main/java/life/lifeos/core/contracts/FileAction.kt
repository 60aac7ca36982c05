/*
 * Models file operations as an open enum in which each recognised operation is a singleton
 * carrying its wire string, and any other string becomes Unknown holding that string.
 * Serialization goes through FileActionSerializer, which is given of for decoding and raw for
 * encoding. of scans the known list and returns the first entry whose raw string matches, so raw
 * values must stay distinct.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = FileActionSerializer::class)
sealed interface FileAction {
    /**
     * Exact string that of compares against; for Unknown it is the input as received.
     */
    val raw: String

    data object Read : FileAction {
        override val raw = "read"
    }
    data object Preview : FileAction {
        override val raw = "preview"
    }
    data object Download : FileAction {
        override val raw = "download"
    }
    data object Export : FileAction {
        override val raw = "export"
    }
    data object Upload : FileAction {
        override val raw = "upload"
    }
    data object CreateChild : FileAction {
        override val raw = "create_child"
    }
    data object Rename : FileAction {
        override val raw = "rename"
    }
    data object UpdateContent : FileAction {
        override val raw = "update_content"
    }
    data object Move : FileAction {
        override val raw = "move"
    }
    data object Copy : FileAction {
        override val raw = "copy"
    }
    data object Trash : FileAction {
        override val raw = "trash"
    }
    data object Restore : FileAction {
        override val raw = "restore"
    }
    data object DeletePermanently : FileAction {
        override val raw = "delete_permanently"
    }
    data object Favorite : FileAction {
        override val raw = "favorite"
    }
    data object Share : FileAction {
        override val raw = "share"
    }
    data object TransferOwnership : FileAction {
        override val raw = "transfer_ownership"
    }
    data object CreateShortcut : FileAction {
        override val raw = "create_shortcut"
    }
    data object ChatAttachment : FileAction {
        override val raw = "chat_attachment"
    }

    /**
     * Being a data class, two Unknown values with equal raw strings compare equal, yet
     * Unknown("read") is never equal to Read.
     */
    data class Unknown(
        override val raw: String,
    ) : FileAction

    companion object {
        /**
         * An object left out of this list would decode as Unknown, and order decides the winner if
         * raw strings collided.
         */
        val known: List<FileAction> = listOf(
            Read,
            Preview,
            Download,
            Export,
            Upload,
            CreateChild,
            Rename,
            UpdateContent,
            Move,
            Copy,
            Trash,
            Restore,
            DeletePermanently,
            Favorite,
            Share,
            TransferOwnership,
            CreateShortcut,
            ChatAttachment,
        )

        // Unrecognised values are kept as Unknown so they round-trip unchanged
        fun of(raw: String): FileAction = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
