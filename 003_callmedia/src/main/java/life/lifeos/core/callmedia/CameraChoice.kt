package life.lifeos.core.callmedia

/** Picks the camera for a [CameraDevice.front] request, or the first when it is absent. */
internal object CameraChoice {
    /**
     * An empty list gives null. With no camera facing the requested way, the first device is used.
     */
    fun pick(
        devices: List<CameraDevice>,
        front: Boolean,
    ): String? = devices.firstOrNull { it.front == front }?.name ?: devices.firstOrNull()?.name
}
