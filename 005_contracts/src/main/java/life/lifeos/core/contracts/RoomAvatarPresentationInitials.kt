/*
 * Holds the initials avatar variant's single field, a tone key, serialized as toneKey.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomAvatarPresentationInitials(@SerialName("toneKey") val toneKey: String) : RoomAvatarPresentation
