/*
 * Pairs an audio artifact view with its services and its UI area label.
 */
package life.lifeos.core.artifacts

class AudioRow(
    val origin: ArtifactViewing,
    val isVoice: Boolean,
    val services: ArtifactServices,
) {
    val area: String
        get() = if (isVoice) "voice-message" else "artifact-audio"
}
