/*
 * Pairs a variable name with its scope; data-class equality compares both fields.
 */
package life.lifeos.feature.agentvariablesartifact

import life.lifeos.core.contracts.AgentVariableScope

data class VariableTarget(
  val name: String,
  val scope: AgentVariableScope,
)
