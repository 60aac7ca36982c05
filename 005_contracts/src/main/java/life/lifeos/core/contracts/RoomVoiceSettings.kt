/*
 * Serializable record with one required flag; decoding fails when the spokenReply key is absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomVoiceSettings(
    @SerialName("spokenReply")
    val spokenReply: Boolean
)
