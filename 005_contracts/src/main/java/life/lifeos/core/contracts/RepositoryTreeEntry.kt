/*
 * Describes one repository tree entry for kotlinx serialization; kind goes through its own
 * serializer, and size is always encoded because of EncodeDefault, appearing as null when unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryTreeEntry(
    @SerialName("kind")
    @Serializable(with = RepositoryTreeEntryKindSerializer::class)
    val kind: RepositoryTreeEntryKind,
    @SerialName("name")
    val name: String,
    @SerialName("objectId")
    val objectId: String,
    @SerialName("path")
    val path: String,
    @SerialName("size")
    @EncodeDefault
    val size: Long? = null,
)
