package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Artifact attached to an assistant answer.
 *
 * @property id Artifact identifier.
 * @property version Artifact version when known.
 * @property preview Preview of this artifact.
 */
@Serializable
public data class AnswerUiAttachment(
    @SerialName("bytes")
    val bytes: Long,
    @SerialName("document")
    val document: RoomArtifactDocument? = null,
    @SerialName("id")
    val id: String,
    @SerialName("inlineText")
    val inlineText: String? = null,
    @SerialName("kind")
    @Serializable(RoomArtifactKindSerializer::class)
    val kind: RoomArtifactKind,
    @SerialName("media")
    val media: ArtifactMedia? = null,
    @SerialName("messageId")
    val messageId: String,
    @SerialName("mime")
    val mime: String,
    @SerialName("name")
    val name: String,
    @SerialName("news")
    val news: RoomArtifactNews? = null,
    @SerialName("presentation")
    @Serializable(RoomArtifactPresentationSerializer::class)
    val presentation: RoomArtifactPresentation,
    @SerialName("preview")
    @Serializable(ArtifactPreviewSerializer::class)
    val preview: ArtifactPreview,
    @SerialName("sha256")
    val sha256: String,
    @SerialName("source")
    @Serializable(RoomArtifactSourceSerializer::class)
    val source: RoomArtifactSource,
    @SerialName("ui")
    val ui: UiView? = null,
    @SerialName("version")
    val version: RoomArtifactVersion? = null,
    @SerialName("viewerUi")
    val viewerUi: Boolean? = null,
)
