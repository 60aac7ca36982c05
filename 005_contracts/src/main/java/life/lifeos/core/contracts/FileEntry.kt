/*
 * Describes one file entry as a kotlinx.serialization data class whose JSON keys are fixed by
 * @SerialName, with the kind and content state handled by dedicated serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without a default, such as id, name, kind, version, trashed and favorite, must be
 * present when decoding, or kotlinx.serialization throws; nullable properties fall back to null
 * when their key is absent. Renaming a Kotlin property keeps its JSON key.
 */
@Serializable
data class FileEntry(
    @SerialName("bytes")
    val bytes: Long? = null,
    @SerialName("capabilities")
    val capabilities: FileCapabilities,
    @SerialName("contentState")
    @Serializable(with = FileContentStateSerializer::class)
    val contentState: FileContentState,
    @SerialName("contentVersion")
    val contentVersion: String? = null,
    @SerialName("createdAt")
    val createdAt: String? = null,
    @SerialName("favorite")
    val favorite: Boolean,
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    @Serializable(with = FileEntryKindSerializer::class)
    val kind: FileEntryKind,
    @SerialName("mime")
    val mime: String? = null,
    @SerialName("modifiedAt")
    val modifiedAt: String? = null,
    @SerialName("name")
    val name: String,
    @SerialName("owner")
    val owner: String? = null,
    @SerialName("parentId")
    val parentId: String? = null,
    @SerialName("provenance")
    val provenance: FileProvenance,
    @SerialName("resourceKey")
    val resourceKey: String? = null,
    @SerialName("sha256")
    val sha256: String? = null,
    @SerialName("shortcutTarget")
    val shortcutTarget: FileRef? = null,
    @SerialName("sourceId")
    val sourceId: String,
    @SerialName("trashed")
    val trashed: Boolean,
    @SerialName("version")
    val version: String,
)
