/*
 * Serializable result wrapping a room message with an optional execution and optional notice or
 * refusal failures.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class AcceptedRoomMessage(
    @EncodeDefault
    val execution: RoomExecution? = null,
    val message: RoomMessage,
    val notice: ApiFailure? = null,
    val refusal: ApiFailure? = null,
)
