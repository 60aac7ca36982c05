/*
 * Immutable snapshot of a voice session's camera, screen and glasses state, changed only through
 * copy. The off helpers clear every flag that the matching wanted property reads.
 */
package life.lifeos.core.voicemode

import life.lifeos.core.glasses.GlassesFailure

data class VoiceSight(
    val support: VoiceSightSupport = VoiceSightSupport.none,
    val sees: Boolean = false,
    val closed: Boolean = false,
    val cameraQueued: Boolean = false,
    val screenQueued: Boolean = false,
    val camera: Boolean = false,
    val cameraPaused: Boolean = false,
    val cameraDenied: Boolean = false,
    val cameraSwitchable: Boolean = false,
    val front: Boolean = true,
    val screen: Boolean = false,
    val screenDenied: Boolean = false,
    val glasses: Boolean = false,
    val glassesFailure: GlassesFailure? = null
) {
    /**
     * A paused or merely queued camera still counts as wanted, so this is false only when all
     * three flags are false, as after cameraOff.
     */
    val cameraWanted: Boolean get() = camera || cameraPaused || cameraQueued
    val screenWanted: Boolean get() = screen || screenQueued
    /**
     * Support alone is not enough: with sees false, or the default none support, both stay false.
     */
    val camerable: Boolean get() = sees && support.camera
    val screenable: Boolean get() = sees && support.screen

    fun cameraOff() = copy(cameraQueued = false, camera = false, cameraPaused = false)
    fun screenOff() = copy(screenQueued = false, screen = false)
    fun glassesOff(failure: GlassesFailure? = null) = copy(glasses = false, glassesFailure = failure)
}
