package life.lifeos.core.groupcalls

/**
 * One room participant as the UI shows them.
 */
data class MediaRoomParticipant(
    val id: String,
    val name: String = "",
    val isLocal: Boolean = false,
    val speaking: Boolean = false,
    val micEnabled: Boolean = true,
    val cameraEnabled: Boolean = false,
    val screenSharing: Boolean = false,
    val camera: MediaVideoTrack? = null,
    val screen: MediaVideoTrack? = null,
)
