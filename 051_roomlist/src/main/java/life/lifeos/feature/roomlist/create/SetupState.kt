/*
 * Holds create-room setup state: agent refusals, a photo error and a busy flag.
 */
package life.lifeos.feature.roomlist.create

import life.lifeos.core.network.ApiError

data class SetupState(
    val agentRefusals: List<AgentRefusal> = emptyList(),
    val photoError: ApiError? = null,
    val busy: Boolean = false,
)
