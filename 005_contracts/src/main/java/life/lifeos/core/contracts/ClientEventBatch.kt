/*
 * Wraps a list of client events, serialized under the key events.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ClientEventBatch(
    @SerialName("events")
    val events: List<ClientEvent>,
)
