package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Call details attached to a room message.
 */
@Serializable
data class RoomMessageCall(
    /**
     * Call duration in whole seconds; null when not known. Always encoded, even when null.
     */
    @SerialName("durationSeconds") @EncodeDefault val durationSeconds: Long? = null,
    @SerialName("incoming") val incoming: Boolean,
    @SerialName("media") val media: CallMedia,
    @SerialName("outcome") val outcome: RoomMessageCallOutcome,
)
