/*
 * Holds an execution grant's claim token, execution id and receipt as one serializable value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails whenever any of the three keys is missing.
 */
@Serializable
data class HermesLinksExecutionGrant(
    @SerialName("claimToken") val claimToken: String,
    @SerialName("executionId") val executionId: String,
    @SerialName("receipt") val receipt: String,
)
