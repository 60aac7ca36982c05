/*
 * Groups device access, room links and the video track registry into one value.
 */
package life.lifeos.core.livekitmedia

class RoomSessionPorts(
    val devices: DeviceAccess,
    val links: RoomLinks,
    val tracks: VideoTrackRegistry,
)
