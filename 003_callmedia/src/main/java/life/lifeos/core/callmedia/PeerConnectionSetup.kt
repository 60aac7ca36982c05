package life.lifeos.core.callmedia

import dev.onvoid.webrtc.RTCConfiguration
import dev.onvoid.webrtc.RTCDataChannelInit
import dev.onvoid.webrtc.RTCIceServer
import dev.onvoid.webrtc.RTCIceTransportPolicy
import dev.onvoid.webrtc.RTCPeerConnection
import dev.onvoid.webrtc.RTCRtpSender
import dev.onvoid.webrtc.media.MediaStreamTrack

import life.lifeos.core.contracts.CallIce

/** The RTCPeerConnection shape for a phone call. */
internal object PeerConnectionSetup {
    /**
     * Every sent track uses the one stream id, so the remote side sees audio and video as a single
     * stream.
     */
    private val streamIds: List<String> = listOf("call")

    fun configuration(ice: CallIce): RTCConfiguration = RTCConfiguration().apply {
        iceServers = IceServerSpec.of(ice.iceServers).map { spec ->
            RTCIceServer().apply {
                urls = spec.urls
                username = spec.username
                password = spec.password
            }
        }
        // Only an explicit true forces relay candidates; false or null keeps the default policy.
        if (ice.relayOnly == true) iceTransportPolicy = RTCIceTransportPolicy.RELAY
    }

    /**
     * A data channel pre-negotiated on both peers with the same id, so it is
     * not opened through the offer/answer exchange.
     */
    fun stateChannel(): RTCDataChannelInit = RTCDataChannelInit().apply {
        negotiated = true
        // The remote peer must open its channel with this same id, because no offer/answer step
        // pairs them.
        id = 0
    }

    fun send(connection: RTCPeerConnection, track: MediaStreamTrack): RTCRtpSender =
        connection.addTrack(track, streamIds)
}
