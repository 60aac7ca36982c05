package life.lifeos.core.groupcalls

import java.time.Instant

import life.lifeos.core.contracts.CallMedia

data class GroupCall(
    val roomId: String,
    val roomTitle: String,
    val media: CallMedia,
    val callId: String?,
    val phase: GroupCallPhase,
    val canEnd: Boolean = false,
    val startedAt: Instant? = null,
    val connection: MediaRoomConnection = MediaRoomConnection.Connecting,
    val minimized: Boolean = false,
    val notice: GroupCallNotice? = null,
    val participants: List<MediaRoomParticipant> = emptyList(),
    /** `null` until the participation confirms them; until then [controls] uses defaults. */
    val devices: LocalDevices? = null,
) {
    /**
     * Takes room, title, media and call from the target. Everything else starts at its default: no
     * devices, Connecting, no participants, not minimized.
     */
    constructor(target: GroupCallTarget, phase: GroupCallPhase) :
        this(target.roomId, target.roomTitle, target.media, target.callId, phase)

    /** Without confirmed devices: microphone on, camera on only for video calls, no
     *  screen share and no camera switch. Afterwards the confirmed flags. */
    val controls: GroupCallControls
        get() = devices.let { devices ->
            if (devices != null) GroupCallControls(
                microphoneEnabled = devices.microphoneEnabled,
                cameraEnabled = devices.cameraEnabled,
                screenSharing = devices.screenSharing,
                canSwitchCamera = devices.cameraCanSwitch,
            ) else GroupCallControls(
                microphoneEnabled = true,
                cameraEnabled = media == CallMedia.Video,
                screenSharing = false,
                canSwitchCamera = false,
            )
        }

    /** Tiles laid out by [GroupCallTiles] from the participants and the current controls. */
    val tiles: List<GroupCallTile>
        get() = GroupCallTiles.make(participants, controls, devices?.mirrored ?: false)

    /** The tile [GroupCallTiles] picks for the spotlight, if any. */
    val spotlight: GroupCallTile?
        get() = GroupCallTiles.spotlight(tiles)
}

/**
 * Switching needs the camera on, no screen share, and at least two cameras.
 */
val LocalDevices.cameraCanSwitch: Boolean
    get() = cameraEnabled && !screenSharing && cameras > 1
