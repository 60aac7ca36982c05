package life.lifeos.core.calls

/**
 * A single participant's published video, named by participant and
 * whether it is a screen share.
 */
data class RelayPicture(
    val participantId: String,
    val screen: Boolean = false,
)
