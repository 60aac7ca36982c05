/*
 * Lists the four states of agent-creation availability. Available carries a single flag and Failed
 * carries the ApiError.
 */
package life.lifeos.feature.roomlist.create

import life.lifeos.core.network.ApiError

/** 创建 agent 的可用性。 */
sealed interface AgentCapability {
    data class Available(val single: Boolean) : AgentCapability
    data object Asking : AgentCapability
    data object Unavailable : AgentCapability
    data class Failed(val error: ApiError) : AgentCapability
}
