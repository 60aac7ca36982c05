/*
 * Holds one model call as a kotlinx.serialization record, with each SerialName pinning the wire
 * key to the property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields that default to null may be missing when decoding, while attempt, id, model, provider,
 * role, startedAt and state are required, and the timestamps stay as unparsed strings.
 */
@Serializable
data class ExecutionModelCall(
    @SerialName("answer")
    val answer: String? = null,
    @SerialName("answerTruncated")
    val answerTruncated: Boolean? = null,
    @SerialName("attempt")
    val attempt: Double,
    @SerialName("completedAt")
    val completedAt: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("model")
    val model: String,
    @SerialName("provider")
    val provider: String,
    @SerialName("role")
    val role: ExecutionModelCallRole,
    @SerialName("startedAt")
    val startedAt: String,
    @SerialName("state")
    val state: ExecutionModelCallState,
)
