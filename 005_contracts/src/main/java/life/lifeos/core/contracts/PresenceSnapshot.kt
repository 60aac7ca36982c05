package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The presence of a list of people, and whether the viewer is hidden. */
@Serializable
data class PresenceSnapshot(
    @SerialName("people") val people: List<PersonPresence>,
    @SerialName("viewerHidden") val viewerHidden: Boolean,
)
