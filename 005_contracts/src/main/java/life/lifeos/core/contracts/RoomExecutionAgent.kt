/*
 * Serializable record of an agent, with a required name and an optional id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomExecutionAgent(
    @SerialName("id")
    @EncodeDefault
    val id: String? = null,
    @SerialName("name")
    val name: String,
)
