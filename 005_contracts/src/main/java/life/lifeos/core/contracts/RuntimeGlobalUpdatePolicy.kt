/*
 * Serializable global update policy in which each JSON key matches its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any key is absent.
 */
@Serializable
data class RuntimeGlobalUpdatePolicy(
    @SerialName("considerAgentTurn")
    val considerAgentTurn: Boolean,
    @SerialName("revision")
    val revision: String,
    @SerialName("waitTimeoutMs")
    val waitTimeoutMs: Double
)
