/*
 * Holds two serializable settings: an agent-turn flag and a numeric wait timeout.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName keys fix the JSON names even if properties are renamed.
 */
@Serializable
data class RuntimeUpdatePolicy(
    @SerialName("considerAgentTurn")
    val considerAgentTurn: Boolean,
    @SerialName("waitTimeoutMs")
    val waitTimeoutMs: Double,
)
