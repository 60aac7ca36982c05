package life.lifeos.core.calls

import life.lifeos.core.contracts.CallMedia

/**
 * The devices to apply to a relayed call's media: the call's [media] and the microphone, camera
 * and speaker preferences.
 */
data class RelayDevices(
    val media: CallMedia,
    val microphone: Boolean,
    val camera: Boolean,
    /** The speaker preference, or null where it is not tracked. */
    val speaker: Boolean? = null,
)
