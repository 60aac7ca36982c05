/*
 * Describes a room-creation request with a title and an optional description, encoded by
 * kotlinx.serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, a missing description key yields null.
 */
@Serializable
data class CreateRoomInputChannel(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("description")
    val description: String? = null,
    @SerialName("title")
    val title: String,
) : CreateRoomInput
