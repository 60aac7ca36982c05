/*
 * Carries the people avatar variant: a list of participant previews plus an extraCount number.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomAvatarPresentationPeople(
    @SerialName("extraCount")
    val extraCount: Long,
    @SerialName("people")
    val people: List<AvatarParticipantPreview>,
) : RoomAvatarPresentation
