/*
 * Serializable document combining count, revision and a custom-serialized root.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * The library value is always written, even when left at its default.
 */
@Serializable
data class RoomArtifactDocument(
    val count: Long,
    @EncodeDefault val library: String = "lifeos-doc-v1",
    val revision: String,
    @Serializable(with = RoomArtifactDocumentRootSerializer::class)
    val root: RoomArtifactDocumentRoot,
)
