package life.lifeos.feature.settings.integrations

import life.lifeos.core.contracts.ExternalAgentCeiling
import life.lifeos.core.contracts.HermesAvailableAgents
import life.lifeos.core.contracts.HermesConnectCode
import life.lifeos.core.network.ApiError

/** A stack connect in flight, and the step it is on. */
data class ConnectState(
    val step: ConnectStep,
    /** The stack's catalog row, if there is one yet. */
    val integrationId: String?,
    val code: HermesConnectCode? = null,
    val available: HermesAvailableAgents? = null,
    val loading: Boolean = false,
    val picked: Set<String> = emptySet(),
    val ceilings: Map<String, ExternalAgentCeiling> = emptyMap(),
    /** The open settings tab, if any. */
    val tab: String? = null,
    val busy: Boolean = false,
    val failure: ApiError? = null,
)
