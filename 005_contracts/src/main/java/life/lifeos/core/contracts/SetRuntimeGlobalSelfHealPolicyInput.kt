/*
 * Serializable input that carries a global self-heal policy setting for the runtime.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any of the five keys is missing; both thresholds
 * are Double, so fractional JSON numbers are accepted.
 */
@Serializable
public data class SetRuntimeGlobalSelfHealPolicyInput(
    @SerialName("clientRequestId")
    public val clientRequestId: String,
    @SerialName("crashLoopRestartThreshold")
    public val crashLoopRestartThreshold: Double,
    @SerialName("enabled")
    public val enabled: Boolean,
    @SerialName("revision")
    public val revision: String,
    @SerialName("stuckReadyMinutes")
    public val stuckReadyMinutes: Double,
)
