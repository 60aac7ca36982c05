/*
 * Defines the serializable payload for viewing an artifact, which holds fallback text, a UI
 * library and origin, a program string, an optional tree and a UI revision, each under a fixed
 * key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Library, origin and tree use custom serializers. Tree defaults to null when its key is absent.
 */
@Serializable
data class ArtifactViewerUi(
    @SerialName("fallbackText")
    val fallbackText: String,
    @SerialName("library")
    @Serializable(with = UiLibrarySerializer::class)
    val library: UiLibrary,
    @SerialName("origin")
    @Serializable(with = UiOriginSerializer::class)
    val origin: UiOrigin,
    @SerialName("program")
    val program: String,
    @SerialName("tree")
    @Serializable(with = ArtifactViewerUiTreeTolerantSerializer::class)
    val tree: UiTree? = null,
    @SerialName("uiRevision")
    val uiRevision: String,
)
