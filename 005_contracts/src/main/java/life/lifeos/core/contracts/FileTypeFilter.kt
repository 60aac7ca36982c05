package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * File/folder type filter — an open set: the built-in filters are listed in
 * [known], and any other raw id is kept as [Unknown].
 */
@Serializable(with = FileTypeFilterSerializer::class)
sealed interface FileTypeFilter {
    /**
     * The id that of() compares against and the serializer writes out. Built-in values must stay
     * distinct.
     */
    val raw: String

    data object All : FileTypeFilter {
        override val raw: String = "all"
    }

    data object Folder : FileTypeFilter {
        override val raw: String = "folder"
    }

    data object Image : FileTypeFilter {
        override val raw: String = "image"
    }

    data object Video : FileTypeFilter {
        override val raw: String = "video"
    }

    data object Audio : FileTypeFilter {
        override val raw: String = "audio"
    }

    data object Document : FileTypeFilter {
        override val raw: String = "document"
    }

    /** A raw file-type id that matches none of the built-in filters. */
    data class Unknown(override val raw: String) : FileTypeFilter

    companion object {
        /**
         * A new built-in filter must be listed here, or of() never returns it.
         */
        val known: List<FileTypeFilter> = listOf(
            All,
            Folder,
            Image,
            Video,
            Audio,
            Document,
        )

        /**
         * Matching is exact and case-sensitive: "Image" yields Unknown("Image"), not Image, and
         * keeps the text.
         */
        fun of(raw: String): FileTypeFilter =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
