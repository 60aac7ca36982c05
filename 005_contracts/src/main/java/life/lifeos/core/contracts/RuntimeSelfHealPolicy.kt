/*
 * Serializable self-heal settings with no defaults, so decoding fails if any field is absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeSelfHealPolicy(
    val crashLoopRestartThreshold: Double,
    val enabled: Boolean,
    val stuckReadyMinutes: Double,
)
