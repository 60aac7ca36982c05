/*
 * Serializable request pairing a client request id with a timebox id; @EncodeDefault writes
 * timeboxId to JSON even when it is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class MoveTaskItemToTimebox(
    @SerialName("clientRequestId") val clientRequestId: String,
    @SerialName("timeboxId") @EncodeDefault val timeboxId: String? = null
)
