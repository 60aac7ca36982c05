/*
 * Wraps one AgentVariableView so kotlinx.serialization writes and reads it under the "variable"
 * key.
 */
package life.lifeos.feature.agentvariablesartifact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.AgentVariableView

@Serializable
class SavedVariable(@SerialName("variable") val variable: AgentVariableView)
