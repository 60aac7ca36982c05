/*
 * Holds one room execution as a kotlinx-serializable value, where only id, messageId, startedAt
 * and status are required and every other field defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RoomExecution(
    val agent: RoomExecutionAgent? = null,
    val canContinue: Boolean? = null,
    val canStop: Boolean? = null,
    @EncodeDefault
    val error: RoomExecutionFailure? = null,
    val id: String,
    val inputAnswerMessageIds: List<String>? = null,
    val inputRequest: RoomExecutionInputRequest? = null,
    val messageId: String,
    val progress: RoomExecutionProgress? = null,
    val reason_code: String? = null,
    val startedAt: String,
    @Serializable(with = ExecutionStatusSerializer::class)
    val status: ExecutionStatus,
    val subagents: ExecutionSubagents? = null,
    val telegramDelivery: RoomExecutionTelegramDelivery? = null,
)
