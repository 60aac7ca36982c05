package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Sets whether a room's replies are spoken.
@Serializable
data class UpdateRoomVoiceSettings(@SerialName("spokenReply") val spokenReply: Boolean)
