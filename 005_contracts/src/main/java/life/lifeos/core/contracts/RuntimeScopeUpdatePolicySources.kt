/*
 * Pairs the two policy settings with values of one shared wrapper type, each read and written
 * through that type's custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding requires both keys.
 */
@Serializable
data class RuntimeScopeUpdatePolicySources (
    @SerialName("considerAgentTurn")
    @Serializable(with = RuntimeScopeUpdatePolicySourcesWaitTimeoutMsSerializer::class)
    val considerAgentTurn: RuntimeScopeUpdatePolicySourcesWaitTimeoutMs,

    @SerialName("waitTimeoutMs")
    @Serializable(with = RuntimeScopeUpdatePolicySourcesWaitTimeoutMsSerializer::class)
    val waitTimeoutMs: RuntimeScopeUpdatePolicySourcesWaitTimeoutMs
)
