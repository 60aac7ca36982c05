/*
 * Describes a media job for a room as a kotlinx.serialization data class whose JSON keys match the
 * property names, along with its artifacts, status, stage, progress and failure.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaJob(
    @SerialName("artifacts")
    val artifacts: List<RoomArtifact>,
    @SerialName("baseVersionId")
    val baseVersionId: String? = null,
    @SerialName("canCancel")
    val canCancel: Boolean,
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("draftGroupId")
    val draftGroupId: String? = null,
    @SerialName("expectedBy")
    @EncodeDefault
    val expectedBy: String? = null,
    @SerialName("failure")
    @EncodeDefault
    val failure: MediaJobFailure? = null,
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    val kind: MediaKind,
    @SerialName("operation")
    val operation: String? = null,
    @SerialName("progress")
    @EncodeDefault
    val progress: MediaJobProgress? = null,
    @SerialName("roomId")
    val roomId: String,
    @SerialName("settledAt")
    @EncodeDefault
    val settledAt: String? = null,
    @SerialName("stage")
    val stage: MediaStage? = null,
    @SerialName("status")
    val status: MediaJobStatus,
    @SerialName("title")
    val title: String? = null,
)
