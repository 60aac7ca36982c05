/*
 * Defines the serialized shape of one execution card on a board, pairing an execution's request,
 * status and room with optional progress, reply and failure details.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExecutionBoardCard(
    @SerialName("awaitingReply")
    val awaitingReply: Boolean? = null,
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("error")
    @EncodeDefault
    val error: RoomExecutionFailure? = null,
    @SerialName("executionId")
    val executionId: String,
    @SerialName("hasResult")
    val hasResult: Boolean,
    @SerialName("materialCount")
    val materialCount: Double,
    @SerialName("progressText")
    @EncodeDefault
    val progressText: String? = null,
    @SerialName("replyExpectation")
    val replyExpectation: ReplyExpectation? = null,
    @SerialName("requestText")
    val requestText: String,
    @SerialName("roomId")
    val roomId: String,
    @SerialName("roomKind")
    @Serializable(with = ExecutionBoardRoomKindSerializer::class)
    val roomKind: ExecutionBoardRoomKind? = null,
    @SerialName("roomTitle")
    val roomTitle: String,
    @SerialName("status")
    @Serializable(with = ExecutionStatusSerializer::class)
    val status: ExecutionStatus,
)
