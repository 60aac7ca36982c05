/*
 * Models a file sort order as an open set: five fixed values each carry a raw string, and any
 * other string is kept as Unknown so it is not lost.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = FileSortSerializer::class)
sealed interface FileSort {
    val raw: String

    data object NameAsc : FileSort { override val raw = "name_asc" }
    data object NameDesc : FileSort { override val raw = "name_desc" }
    data object ModifiedDesc : FileSort { override val raw = "modified_desc" }
    data object ModifiedAsc : FileSort { override val raw = "modified_asc" }
    data object SizeDesc : FileSort { override val raw = "size_desc" }

    data class Unknown(override val raw: String) : FileSort

    companion object {
        val known: List<FileSort> = listOf(NameAsc, NameDesc, ModifiedDesc, ModifiedAsc, SizeDesc)
        /**
         * Lookup is by exact raw match: of("size_desc") gives SizeDesc, while of("size_asc") gives
         * Unknown("size_asc").
         */
        fun of(raw: String): FileSort = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
