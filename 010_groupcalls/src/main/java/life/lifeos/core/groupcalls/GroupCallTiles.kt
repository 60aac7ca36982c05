package life.lifeos.core.groupcalls

/**
 * Pure assembly of the on-screen tiles from the media room's participant snapshot plus the
 * local mic/camera/screen controls.
 */
internal object GroupCallTiles {
    const val LOCAL_ID = "local"

    /**
     * `mirrored` applies only to the local tile while it shows the camera. Own screen is never
     * mirrored; remote video never is.
     */
    fun make(
        participants: List<MediaRoomParticipant>,
        controls: GroupCallControls,
        mirrored: Boolean,
    ): List<GroupCallTile> {
        // The local tile is always first, even before the room lists a local participant.
        val local = participants.firstOrNull { it.isLocal }
        // Screen sharing takes precedence over the camera. With both on, the local tile shows the
        // screen.
        val localVideo = when {
            controls.screenSharing -> GroupCallVideoSource.Screen
            controls.cameraEnabled -> GroupCallVideoSource.Camera
            else -> null
        }
        val localTile = GroupCallTile(
            id = local?.id ?: LOCAL_ID,
            name = local?.name?.ifEmpty { null },
            isLocal = true,
            speaking = local?.speaking ?: false,
            micEnabled = controls.microphoneEnabled,
            video = localVideo,
            track = track(local, localVideo),
            mirrored = mirrored && localVideo == GroupCallVideoSource.Camera,
        )
        // Remote tiles keep the snapshot's order. Local entries are dropped so the local tile
        // appears only once.
        val remotes = participants.filterNot { it.isLocal }.map { remote(it) }
        return listOf(localTile) + remotes
    }

    /** The first remote shared screen, else any shared screen, else none. */
    fun spotlight(tiles: List<GroupCallTile>): GroupCallTile? =
        tiles.firstOrNull { it.sharesScreen && !it.isLocal }
            ?: tiles.firstOrNull { it.sharesScreen }

    /**
     * Unlike the local tile, an empty remote name is passed through unchanged.
     */
    private fun remote(participant: MediaRoomParticipant): GroupCallTile {
        val video = when {
            participant.screenSharing -> GroupCallVideoSource.Screen
            participant.cameraEnabled -> GroupCallVideoSource.Camera
            else -> null
        }
        return GroupCallTile(
            id = participant.id,
            name = participant.name,
            isLocal = false,
            speaking = participant.speaking,
            micEnabled = participant.micEnabled,
            video = video,
            track = track(participant, video),
            mirrored = false,
        )
    }

    /**
     * A null participant yields no track even when a source is chosen. The local tile can
     * therefore carry a videoSource with a null videoTrack until the room lists it.
     */
    private fun track(
        participant: MediaRoomParticipant?,
        video: GroupCallVideoSource?,
    ): MediaVideoTrack? = when (video) {
        null -> null
        GroupCallVideoSource.Screen -> participant?.screen
        GroupCallVideoSource.Camera -> participant?.camera
    }
}
