/*
 * Builds the outbound microphone track from a source with echo cancellation, noise suppression,
 * gain control and a high-pass filter enabled. dispose releases the track before its source.
 */
package life.lifeos.core.callmedia

import dev.onvoid.webrtc.PeerConnectionFactory
import dev.onvoid.webrtc.media.audio.AudioOptions
import dev.onvoid.webrtc.media.audio.AudioTrack
import dev.onvoid.webrtc.media.audio.AudioTrackSource

/** The outbound microphone track. */
internal class LocalAudio(factory: PeerConnectionFactory) {
    private val source: AudioTrackSource = factory.createAudioSource(AudioOptions().apply {
        echoCancellation = true
        noiseSuppression = true
        autoGainControl = true
        highpassFilter = true
    })
    val track: AudioTrack = factory.createAudioTrack("audio0", source)

    fun dispose() {
        track.dispose()
        source.dispose()
    }
}
