package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Tool call entry of a room execution.
 */
@Serializable
data class RoomExecutionToolCall(
    @SerialName("activity")
    @Serializable(with = ExecutionActivitySerializer::class)
    val activity: ExecutionActivity,
    @SerialName("durationMs")
    val durationMs: Double? = null,
    @SerialName("externalAgent")
    val externalAgent: ExecutionExternalAgent? = null,
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    @Serializable(with = RoomExecutionToolCallKindSerializer::class)
    val kind: RoomExecutionToolCallKind? = null,
    @SerialName("state")
    @Serializable(with = ExecutionToolCallStateSerializer::class)
    val state: ExecutionToolCallState,
    @SerialName("summary")
    val summary: String? = null,
    @SerialName("text")
    val text: String? = null
)
