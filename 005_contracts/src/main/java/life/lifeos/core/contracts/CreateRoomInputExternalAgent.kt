/*
 * Serializable CreateRoomInput variant holding only a client request id and a title.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class CreateRoomInputExternalAgent(
    val clientRequestId: String,
    val title: String,
): CreateRoomInput
