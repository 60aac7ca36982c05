/*
 * Holds a serializable document that pairs a UiTree and its origin with program text, revision,
 * images, fallback text and a library tag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because of EncodeDefault, library is always encoded, even when it keeps its default value.
 */
@Serializable
data class ArtifactDocument(
    @SerialName("fallbackText")
    val fallbackText: String,
    @SerialName("images")
    val images: List<ArtifactDocumentImage>,
    @SerialName("library")
    @EncodeDefault
    val library: String = "lifeos-doc-v1",
    @SerialName("origin")
    val origin: UiOrigin,
    @SerialName("program")
    val program: String,
    @SerialName("revision")
    val revision: String,
    @SerialName("tree")
    val tree: UiTree,
)
