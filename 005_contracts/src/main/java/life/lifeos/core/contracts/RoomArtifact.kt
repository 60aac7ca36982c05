/*
 * Describes one artifact as a kotlinx.serialization record, with every property bound to a fixed
 * wire key through @SerialName. The kind, presentation, preview and source properties are read and
 * written by their own named serializers rather than the generated ones.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without defaults (bytes, id, kind, mime, name, presentation, preview, sha256, source)
 * must be present when decoding, or decoding fails; the nullable ones default to null and may be
 * absent.
 */
@Serializable
data class RoomArtifact(
    @SerialName("bytes") val bytes: Long,
    @SerialName("document") val document: RoomArtifactDocument? = null,
    @SerialName("id") val id: String,
    @SerialName("inlineText") val inlineText: String? = null,
    @SerialName("kind")
    @Serializable(with = RoomArtifactKindSerializer::class)
    val kind: RoomArtifactKind,
    @SerialName("media") val media: ArtifactMedia? = null,
    @SerialName("mime") val mime: String,
    @SerialName("name") val name: String,
    @SerialName("news") val news: RoomArtifactNews? = null,
    @SerialName("presentation")
    @Serializable(with = RoomArtifactPresentationSerializer::class)
    val presentation: RoomArtifactPresentation,
    @SerialName("preview")
    @Serializable(with = ArtifactPreviewSerializer::class)
    val preview: ArtifactPreview,
    @SerialName("sha256") val sha256: String,
    @SerialName("source")
    @Serializable(with = RoomArtifactSourceSerializer::class)
    val source: RoomArtifactSource,
    @SerialName("ui") val ui: UiView? = null,
    @SerialName("version") val version: RoomArtifactVersion? = null,
    @SerialName("viewerUi") val viewerUi: Boolean? = null,
)
