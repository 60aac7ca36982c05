package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Artifact describing a task backed by a room and its execution.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class TaskArtifact(
    @SerialName("executionId")
    val executionId: String? = null,
    @SerialName("progressText")
    val progressText: String? = null,
    @SerialName("roomId")
    val roomId: String? = null,
    @SerialName("roomTitle")
    val roomTitle: String? = null,
    @SerialName("schemaVersion")
    @EncodeDefault
    val schemaVersion: Long = 1L,
    @SerialName("status")
    @Serializable(with = ExecutionStatusSerializer::class)
    val status: ExecutionStatus? = null,
    @SerialName("steps")
    @Serializable(with = TolerantListSerializer::class)
    val steps: List<RoomExecutionStep>? = null,
    @SerialName("title")
    val title: String,
)
