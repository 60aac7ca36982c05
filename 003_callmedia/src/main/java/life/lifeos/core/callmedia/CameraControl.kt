package life.lifeos.core.callmedia

import life.lifeos.core.observability.Logger

/**
 * Translates call-graph camera state onto the live capture: opens the camera for a setup,
 * closes it on a null setup, and follows the choice while capture is on. [apply] and
 * [follow] return whether they took effect.
 */
internal class CameraControl(
    private val devices: DesktopCallDevices,
    private val logger: Logger,
) {
    /** The setup for the current choice, or null when no camera can be opened. */
    fun setup(): CameraSetup? =
        CameraSetup.of(devices.chosen.value.camera).also {
            // A missing camera is logged and returned as null, not thrown. Passed to apply, a null
            // setup stops capture and counts as applied, so a vanished device frees the camera
            // instead of failing the change.
            if (it == null) {
                logger.warning("call_camera_unavailable", mapOf("reason" to "no_device"))
            }
        }

    /**
     * Applies a camera change onto live capture, returning whether it took effect. A null
     * [setup] frees the camera and counts as applied.
     */
    fun apply(
        video: LocalVideo,
        setup: CameraSetup?,
    ): Boolean = if (setup != null) video.start(setup) else run { video.stop(); true }

    /**
     * Moves live capture onto the device nearest [chosen]. Returns whether the move took
     * effect, or true when no camera setup could be built.
     */
    fun follow(
        video: LocalVideo,
        chosen: CallDevice?,
    ): Boolean = CameraSetup.of(chosen)?.let(video::switchTo) ?: true
}
