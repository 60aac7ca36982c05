/*
 * Serializable payload of voice mode settings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only realtime has a default (null), so decoding fails if any other key is missing.
 */
@Serializable
data class UpdateVoiceModeSettings(
    @SerialName("announceAgentMessages")
    val announceAgentMessages: Boolean,
    @SerialName("instructions")
    val instructions: String,
    @SerialName("realtime")
    val realtime: String? = null,
    @SerialName("voice")
    val voice: String,
)
