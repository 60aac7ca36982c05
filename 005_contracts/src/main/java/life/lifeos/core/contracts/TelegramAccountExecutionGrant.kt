/*
 * Carries a claim token, execution id and receipt together as one serializable value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires every key.
 */
@Serializable
data class TelegramAccountExecutionGrant(
    @SerialName("claimToken")
    val claimToken: String,
    @SerialName("executionId")
    val executionId: String,
    @SerialName("receipt")
    val receipt: String,
)
