package life.lifeos.core.groupcalls

/** Local capture state. */
data class LocalDevices(
    val microphoneEnabled: Boolean = true,
    val cameraEnabled: Boolean = false,
    val screenSharing: Boolean = false,
    val cameras: Int = 0,
    /** Whether the local camera preview is mirrored. */
    val mirrored: Boolean = false,
)
