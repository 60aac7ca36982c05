/*
 * Serializable input holding one required string, serialized under the key name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RenameAgentInput(
    @SerialName("name")
    val name: String
)
