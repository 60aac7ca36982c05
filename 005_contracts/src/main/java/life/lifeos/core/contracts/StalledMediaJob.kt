/*
 * Holds one stalled media job for a room as a kotlinx.serialization record whose JSON keys match
 * its property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class StalledMediaJob(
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
    val failure: JsonElement,
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    val kind: MediaKind,
    @SerialName("operation")
    val operation: String? = null,
    @SerialName("progress")
    val progress: MediaJobProgress,
    @SerialName("roomId")
    val roomId: String,
    @SerialName("settledAt")
    val settledAt: JsonElement,
    @SerialName("stage")
    val stage: MediaStage? = null,
    @SerialName("status")
    val status: StalledMediaJobStatus,
    @SerialName("tenantId")
    val tenantId: String,
    @SerialName("title")
    val title: String? = null
)
