package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Receipt of a closed thread topic. `closedAt` and `icon` default to null and
 * are always encoded.
 */
@Serializable
data class ThreadTopicReceipt(
    @SerialName("closedAt") @EncodeDefault val closedAt: String? = null,
    @SerialName("icon") @EncodeDefault val icon: String? = null,
    @SerialName("name") val name: String,
    @SerialName("root") val root: RoomMessage,
)
