/*
 * Extensions that let call teardown call dispose on each webrtc-java receiver, transceiver, sender
 * and audio source in its usual order. Every one returns Unit and does nothing.
 */
package life.lifeos.core.callmedia

import dev.onvoid.webrtc.RTCRtpReceiver
import dev.onvoid.webrtc.RTCRtpSender
import dev.onvoid.webrtc.RTCRtpTransceiver
import dev.onvoid.webrtc.media.audio.AudioTrackSource

/*
 * webrtc-java gives these wrappers no release of their own (up to 0.16.0): the peer connection
 * and the factory own the native objects and free them when they close. The teardown keeps its
 * order and names; these steps have nothing left to free.
 */
internal fun RTCRtpReceiver.dispose() = Unit

internal fun RTCRtpTransceiver.dispose() = Unit

internal fun RTCRtpSender.dispose() = Unit

internal fun AudioTrackSource.dispose() = Unit
