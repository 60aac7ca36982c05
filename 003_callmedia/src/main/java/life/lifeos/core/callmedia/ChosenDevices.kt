package life.lifeos.core.callmedia

/** The user's device choices as one snapshot, so readers see the terms together. */
data class ChosenDevices(
    val microphone: CallDevice? = null,
    val speaker: CallDevice? = null,
    val camera: CallDevice? = null,
) {
    /** The choice for the [kind] role. */
    fun of(kind: CallDeviceKind): CallDevice? =
        when (kind) {
            // The when has no else, so a new CallDeviceKind will not compile until it gets a field
            // here.
            CallDeviceKind.Microphone -> microphone
            CallDeviceKind.Speaker -> speaker
            CallDeviceKind.Camera -> camera
        }
}
