package life.lifeos.core.livekitmedia

import life.lifeos.core.groupcalls.LocalDevices
import life.lifeos.core.groupcalls.MediaRoomParticipant

// A room's participants and the local camera facing.
class RoomSnapshot(val participants: List<MediaRoomParticipant>, val frontCamera: Boolean) {
  /** Merges the local participant's flags and the camera facing into [devices]; other fields stay as they are. */
  fun applyTo(devices: LocalDevices): LocalDevices {
    // With no local participant in the list, devices come back unchanged, camera facing included.
    val own = participants.firstOrNull { it.isLocal } ?: return devices
    return devices.copy(
      microphoneEnabled = own.micEnabled,
      cameraEnabled = own.cameraEnabled,
      screenSharing = own.screenSharing,
      mirrored = frontCamera,
    )
  }
}
