/*
 * Two boolean flags for a voice session, serialized under the keys camera and screen.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VoiceSessionSight(
    @SerialName("camera") val camera: Boolean,
    @SerialName("screen") val screen: Boolean,
)
