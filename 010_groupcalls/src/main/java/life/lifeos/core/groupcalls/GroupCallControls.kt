/*
 * Snapshot of microphone, camera, screen-sharing and camera-switch flags as booleans.
 */
package life.lifeos.core.groupcalls

public data class GroupCallControls(
    val microphoneEnabled: Boolean,
    val cameraEnabled: Boolean,
    val screenSharing: Boolean,
    val canSwitchCamera: Boolean,
)
