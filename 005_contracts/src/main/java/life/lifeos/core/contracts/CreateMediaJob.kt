/*
 * Describes the payload for creating a media job: the room, client request id and media kind, plus
 * optional prompt, model, timing, references, montage and stage settings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without clientRequestId, kind or roomId; every other field defaults to null, so
 * those three keys alone make a valid payload.
 */
@Serializable
public data class CreateMediaJob(
    @SerialName("aspectRatio")
    val aspectRatio: String? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("draftGroupId")
    val draftGroupId: String? = null,
    @SerialName("durationSeconds")
    val durationSeconds: Long? = null,
    @SerialName("kind")
    val kind: MediaKind,
    @SerialName("model")
    val model: String? = null,
    @SerialName("montage")
    val montage: MediaMontageBrief? = null,
    @SerialName("operation")
    val operation: String? = null,
    @SerialName("prompt")
    val prompt: String? = null,
    @SerialName("references")
    val references: List<MediaReferenceInput>? = null,
    @SerialName("revision")
    val revision: String? = null,
    @SerialName("roomId")
    val roomId: String,
    @SerialName("stage")
    val stage: MediaStage? = null,
    @SerialName("title")
    val title: String? = null,
)
