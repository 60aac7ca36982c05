package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The server-drawn UI of an artifact or message; a tree that does not decode reads as null.
 */
@Serializable
data class UiView(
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
)
