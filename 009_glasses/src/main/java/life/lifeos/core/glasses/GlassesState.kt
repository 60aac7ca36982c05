package life.lifeos.core.glasses

data class GlassesState(
    val registration: GlassesRegistration = GlassesRegistration.Unavailable,
    val device: GlassesDevice? = null,
    /** Access state of the camera. */
    val cameraAccess: GlassesCameraAccess = GlassesCameraAccess.Unknown,
    /** Simulated mode: there are no real glasses. */
    val simulated: Boolean = false,
) {
    /** True once the app registration is complete. */
    val connected: Boolean
        get() = registration == GlassesRegistration.Registered

    /** The camera is really usable (app registered + glasses linked + unfolded). */
    val cameraReady: Boolean
        get() = connected && device?.linked == true && device?.folded != true

    /**
     * A registered app with no linked device reports Unavailable, not NotConnected.
     */
    val status: GlassesStatus
        get() = when (registration) {
            GlassesRegistration.Unavailable,
            GlassesRegistration.Available,
            -> GlassesStatus.NotConnected
            GlassesRegistration.Registering -> GlassesStatus.Connecting
            GlassesRegistration.Registered -> when {
                device?.linked != true -> GlassesStatus.Unavailable
                // Reaching this branch means device is non-null and linked, so folded needs no
                // null check.
                device.folded -> GlassesStatus.Folded
                else -> GlassesStatus.Connected
            }
        }

    companion object {
        /**
         * All defaults, so status is NotConnected and cameraReady is false.
         */
        val absent = GlassesState()
    }
}
