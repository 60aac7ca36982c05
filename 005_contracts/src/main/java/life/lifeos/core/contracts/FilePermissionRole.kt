/*
 * Maps raw role strings to a fixed set of role objects, and keeps any unrecognized string in
 * Unknown so the original text is not lost.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** File permission role; raw values that match no known role are kept as [Unknown]. */
@Serializable(with = FilePermissionRoleSerializer::class)
sealed interface FilePermissionRole {
    val raw: String

    data object Owner : FilePermissionRole { override val raw = "owner" }
    data object Organizer : FilePermissionRole { override val raw = "organizer" }
    data object FileOrganizer : FilePermissionRole { override val raw = "fileOrganizer" }
    data object Writer : FilePermissionRole { override val raw = "writer" }
    data object Commenter : FilePermissionRole { override val raw = "commenter" }
    data object Reader : FilePermissionRole { override val raw = "reader" }
    data class Unknown(override val raw: String) : FilePermissionRole

    companion object {
        /**
         * The roles that of checks; a new role object must be added here, or its string still
         * decodes as Unknown.
         */
        val known: List<FilePermissionRole> = listOf(Owner, Organizer, FileOrganizer, Writer, Commenter, Reader)

        /**
         * Matching is exact and case-sensitive, so "Writer" gives Unknown("Writer").
         */
        fun of(raw: String): FilePermissionRole =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
