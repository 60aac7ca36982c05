/*
 * Serializable message holding only a roomId string, written under the key "roomId".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RoomUnhidden(
    @SerialName("roomId")
    val roomId: String,
)
