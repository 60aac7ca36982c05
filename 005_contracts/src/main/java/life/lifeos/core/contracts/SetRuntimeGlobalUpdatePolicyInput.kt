/*
 * Holds the serializable input for setting the global runtime update policy.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any key is missing; waitTimeoutMs is a Double, so
 * fractional values decode too.
 */
@Serializable
data class SetRuntimeGlobalUpdatePolicyInput(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("considerAgentTurn")
    val considerAgentTurn: Boolean,
    @SerialName("revision")
    val revision: String,
    @SerialName("waitTimeoutMs")
    val waitTimeoutMs: Double,
)
