/*
 * Serializable view of a support flag and a variable list; neither field has a default, so
 * decoding needs both keys.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentVariablesView(
    @SerialName("supported")
    val supported: Boolean,
    @SerialName("variables")
    val variables: List<AgentVariableView>,
)
