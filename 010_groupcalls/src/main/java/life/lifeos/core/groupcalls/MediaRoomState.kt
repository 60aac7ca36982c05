package life.lifeos.core.groupcalls

/** Group room state: participants and connection. */
data class MediaRoomState(
    val participants: List<MediaRoomParticipant> = emptyList(),
    val connection: MediaRoomConnection = MediaRoomConnection.Connecting,
)
