/*
 * Models a file entry's kind as four fixed objects plus an Unknown carrier, so any raw string maps
 * to a kind and back without loss.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * What a file entry represents — an open set; unknown
 * values round-trip via [Unknown].
 */
@Serializable(with = FileEntryKindSerializer::class)
sealed interface FileEntryKind {
    val raw: String

    data object Blob : FileEntryKind {
        override val raw = "blob"
    }

    data object Folder : FileEntryKind {
        override val raw = "folder"
    }

    data object WorkspaceDocument : FileEntryKind {
        override val raw = "workspace_document"
    }

    data object Shortcut : FileEntryKind {
        override val raw = "shortcut"
    }

    data class Unknown(override val raw: String) : FileEntryKind

    companion object {
        val known: List<FileEntryKind> = listOf(Blob, Folder, WorkspaceDocument, Shortcut)

        /**
         * Scans known in order; a string matching no raw value, including one differing only in
         * case, becomes Unknown holding it unchanged.
         */
        fun of(raw: String): FileEntryKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
