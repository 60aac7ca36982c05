package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A material shared in a room, with its metadata and optional rich sub-objects. */
@Serializable
data class RoomMaterial(
  @SerialName("authorAgentId")
  val authorAgentId: String? = null,
  @SerialName("authorName")
  val authorName: String? = null,
  @SerialName("bytes")
  val bytes: Long,
  @SerialName("createdAt")
  val createdAt: String,
  @SerialName("document")
  val document: RoomArtifactDocument? = null,
  @SerialName("id")
  val id: String,
  @SerialName("inlineText")
  val inlineText: String? = null,
  @SerialName("kind")
  @Serializable(with = RoomArtifactKindSerializer::class)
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
  @Serializable(with = RoomArtifactPresentationSerializer::class)
  val presentation: RoomArtifactPresentation,
  @SerialName("preview")
  @Serializable(with = ArtifactPreviewSerializer::class)
  val preview: ArtifactPreview,
  @SerialName("sha256")
  val sha256: String,
  @SerialName("source")
  @Serializable(with = RoomArtifactSourceSerializer::class)
  val source: RoomArtifactSource,
  @SerialName("ui")
  val ui: UiView? = null,
  @SerialName("version")
  val version: RoomArtifactVersion? = null,
  @SerialName("viewerUi")
  val viewerUi: Boolean? = null,
)
