package life.lifeos.feature.agentvariablesartifact

import life.lifeos.core.contracts.AgentVariablesView
import life.lifeos.core.network.ApiError

/** The slice's phase for the read (saves are tracked separately via
 *  [AgentVariablesModel.saving]). */
sealed interface AgentVariablesPhase {
    /**
     * Initial phase until the first load settles.
     */
    data object Loading : AgentVariablesPhase
    data class Ready(val view: AgentVariablesView) : AgentVariablesPhase
    /**
     * Read failures only; failed saves go to AgentVariablesModel.refusal.
     */
    data class Refused(val error: ApiError) : AgentVariablesPhase
}
