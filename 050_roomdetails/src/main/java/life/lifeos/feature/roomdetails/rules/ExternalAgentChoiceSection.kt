package life.lifeos.feature.roomdetails.rules

import androidx.compose.runtime.internal.StabilityInferred
import life.lifeos.core.contracts.HermesIntegrationKind

/** One integration section in the picker, with its agents. */
@StabilityInferred(parameters = 1)
data class ExternalAgentChoiceSection(
  val integrationId: String,
  val kind: HermesIntegrationKind,
  val name: String,
  val agents: List<ExternalAgentChoice>,
)
