/*
 * Serializable global self-heal policy in which each JSON key matches its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The numeric limits are Double, so integer and fractional JSON numbers both decode.
 */
@Serializable
data class RuntimeGlobalSelfHealPolicy(
    @SerialName("crashLoopRestartThreshold")
    val crashLoopRestartThreshold: Double,
    @SerialName("enabled")
    val enabled: Boolean,
    @SerialName("revision")
    val revision: String,
    @SerialName("stuckReadyMinutes")
    val stuckReadyMinutes: Double
)
