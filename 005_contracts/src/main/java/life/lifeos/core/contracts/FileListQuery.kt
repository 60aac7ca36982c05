/*
 * Carries the options for a file listing request as a serializable value; every field is nullable
 * and defaults to null, so callers set only the criteria they need.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName repeats its property name, so the wire keys stay fixed even if a property is
 * renamed.
 */
@Serializable
data class FileListQuery(
    @SerialName("collection")
    val collection: FileCollection? = null,
    @SerialName("cursor")
    val cursor: String? = null,
    @SerialName("includeHidden")
    val includeHidden: Boolean? = null,
    @SerialName("parentId")
    val parentId: String? = null,
    @SerialName("query")
    val query: String? = null,
    @SerialName("sort")
    val sort: FileSort? = null,
    @SerialName("type")
    val type: FileTypeFilter? = null,
)
