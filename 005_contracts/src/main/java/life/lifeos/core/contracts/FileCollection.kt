/*
 * Models file collections as a sealed set of named singletons, each carrying its wire string in
 * raw, plus Unknown, which keeps any other string as-is. The companion's of maps a string to its
 * matching case, and the serializer pairs of with raw for conversion.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open set of file collections.
 *
 * Unmodeled collections deserialize without crashing ([Unknown] fallback).
 */
@Serializable(with = FileCollectionSerializer::class)
sealed interface FileCollection {
    val raw: String

    data object MyFiles : FileCollection { override val raw = "my_files" }
    data object Agents : FileCollection { override val raw = "agents" }
    data object Recent : FileCollection { override val raw = "recent" }
    data object Favorite : FileCollection { override val raw = "favorite" }
    data object ChatFiles : FileCollection { override val raw = "chat_files" }
    data object Trash : FileCollection { override val raw = "trash" }
    data object SharedWithMe : FileCollection { override val raw = "shared_with_me" }
    data object SharedDrives : FileCollection { override val raw = "shared_drives" }
    data class Unknown(override val raw: String) : FileCollection

    companion object {
        val known: List<FileCollection> = listOf(
            MyFiles, Agents, Recent, Favorite, ChatFiles, Trash, SharedWithMe, SharedDrives,
        )
        /**
         * Matching is exact and case-sensitive: "trash" gives Trash, while "Trash" gives
         * Unknown("Trash").
         */
        fun of(raw: String): FileCollection = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
