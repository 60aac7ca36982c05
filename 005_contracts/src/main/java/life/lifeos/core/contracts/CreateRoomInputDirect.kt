/*
 * Describes a room-creation request tied to one personId, encoded by kotlinx.serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both keys are required when decoding.
 */
@Serializable
data class CreateRoomInputDirect(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("personId")
    val personId: String,
) : CreateRoomInput
