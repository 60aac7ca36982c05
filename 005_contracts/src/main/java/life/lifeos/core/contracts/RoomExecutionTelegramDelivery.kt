/*
 * Holds the Telegram delivery result of a room execution as a serializable pair: a required state
 * and an optional code.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomExecutionTelegramDelivery(
    @SerialName("code")
    @EncodeDefault
    val code: String? = null,
    @SerialName("state")
    @Serializable(with = RoomExecutionTelegramDeliveryStateSerializer::class)
    val state: RoomExecutionTelegramDeliveryState,
)
