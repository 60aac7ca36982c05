/*
 * Two optional policy settings that default to null, so JSON missing either key still decodes.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopeUpdatePolicyOverride (
    @SerialName("considerAgentTurn")
    val considerAgentTurn: Boolean? = null,

    @SerialName("waitTimeoutMs")
    val waitTimeoutMs: Double? = null
)
