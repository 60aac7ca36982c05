/*
 * Serializable page of file entries with a checkpoint, update time and completeness; an absent
 * nextCursor decodes as null, and completeness goes through the open-enum serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class FilePage(
    @SerialName("checkpoint")
    val checkpoint: String,
    @SerialName("completeness")
    val completeness: FilePageCompleteness,
    @SerialName("entries")
    val entries: List<FileEntry>,
    @SerialName("nextCursor")
    val nextCursor: String? = null,
    @SerialName("updatedAt")
    val updatedAt: String,
)
