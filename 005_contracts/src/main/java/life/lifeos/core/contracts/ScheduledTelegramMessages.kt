/*
 * Serializable record pairing a client request id with its list of message ids.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Message ids are Doubles, so integer and fractional JSON numbers both decode.
 */
@Serializable
data class ScheduledTelegramMessages(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("messageIds")
    val messageIds: List<Double>,
)
