/*
 * Serializable record pairing a stored file's facts (byte size, MIME type, SHA-256 hash, content
 * and preview URLs) with optional typed payloads such as document, news, media or UI details.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaLibraryArtifact(
    @SerialName("bytes")
    val bytes: Long,
    @SerialName("contentUrl")
    val contentUrl: String,
    @SerialName("document")
    val document: RoomArtifactDocument? = null,
    @SerialName("id")
    val id: String,
    @SerialName("inlineText")
    val inlineText: String? = null,
    @SerialName("kind")
    val kind: RoomArtifactKind,
    @SerialName("media")
    val media: ArtifactMedia? = null,
    @SerialName("mime")
    val mime: String,
    @SerialName("name")
    val name: String,
    @SerialName("news")
    val news: RoomArtifactNews? = null,
    @SerialName("presentation")
    val presentation: RoomArtifactPresentation,
    @SerialName("preview")
    val preview: ArtifactPreview,
    @SerialName("previewUrl")
    val previewUrl: String,
    @SerialName("sha256")
    val sha256: String,
    @SerialName("source")
    val source: RoomArtifactSource,
    @SerialName("ui")
    val ui: UiView? = null,
    @SerialName("version")
    val version: RoomArtifactVersion? = null,
    @SerialName("viewerUi")
    val viewerUi: Boolean? = null
)
