/*
 * Carries the input for an execution request as JSON: a required requestId plus optional answers,
 * choice and text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if requestId is missing; absent optional keys become null, and choice is read
 * through its own serializer.
 */
@Serializable
data class AnswerExecutionInput(
    @SerialName("answers")
    val answers: List<String>? = null,
    @SerialName("choice")
    @Serializable(with = ExecutionInputChoiceSerializer::class)
    val choice: ExecutionInputChoice? = null,
    @SerialName("requestId")
    val requestId: String,
    @SerialName("text")
    val text: String? = null,
)
