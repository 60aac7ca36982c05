/*
 * Serializable input whose single Boolean flag is encoded under the deleteMainChat key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteAgentInput(
    @SerialName("deleteMainChat")
    val deleteMainChat: Boolean,
)
