package life.lifeos.core.callmedia

/** An attached camera: its name and whether it faces the front. */
internal data class CameraDevice(
    val name: String,
    val front: Boolean,
)
