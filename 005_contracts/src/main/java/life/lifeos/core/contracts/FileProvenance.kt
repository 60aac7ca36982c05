/*
 * Serializable record linking a file to an optional agent, message and room, plus a required kind.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Omitted optional keys decode to null, but a missing kind makes decoding fail.
 */
@Serializable
data class FileProvenance(
    val agentId: String? = null,
    val agentName: String? = null,
    val archived: Boolean? = null,
    @Serializable(with = FileProvenanceKindSerializer::class)
    val kind: FileProvenanceKind,
    val messageId: String? = null,
    val roomId: String? = null
)
