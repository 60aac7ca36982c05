/*
 * Starts a recording into a file, capped at maximumSeconds, reporting through events.
 */
package life.lifeos.core.featurekit.device

import java.io.File

fun interface Microphone {
    fun record(
        target: File,
        maximumSeconds: Double,
        events: MicrophoneEvents,
    ): MicrophoneRecording
}
