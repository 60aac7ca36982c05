package life.lifeos.core.callmedia

import dev.onvoid.webrtc.PeerConnectionObserver
import dev.onvoid.webrtc.RTCIceCandidate
import dev.onvoid.webrtc.RTCIceConnectionState
import dev.onvoid.webrtc.RTCRtpReceiver
import dev.onvoid.webrtc.RTCRtpTransceiver
import dev.onvoid.webrtc.media.MediaStream

import life.lifeos.core.calls.CallConnection
import life.lifeos.core.calls.CallMediaEvent

/**
 * Sorts libwebrtc peer-connection notifications into call events: local ICE
 * candidates and connection-state transitions; received tracks go to [received].
 */
internal class PeerConnectionEvents(
    private val emit: (CallMediaEvent) -> Unit,
    private val received: (RTCRtpTransceiver) -> Unit,
) : PeerConnectionObserver {
    override fun onIceCandidate(candidate: RTCIceCandidate) {
        // The candidate's SDP, m-line index and mid are passed to IceForms.signal.
        emit(CallMediaEvent.LocalCandidate(IceForms.signal(candidate.sdp, candidate.sdpMLineIndex, candidate.sdpMid)))
    }

    override fun onIceConnectionChange(state: RTCIceConnectionState) {
        // States that IceStates.connection maps to null emit no event.
        IceStates.connection(state)?.let { emit(CallMediaEvent.Connection(it)) }
    }

    /**
     * Every received transceiver goes to received; no event is emitted here.
     */
    override fun onTrack(transceiver: RTCRtpTransceiver) = received(transceiver)

    // Tracks are handled through onTrack; this receiver is only released.
    override fun onAddTrack(receiver: RTCRtpReceiver, streams: Array<out MediaStream>) = receiver.dispose()
}
