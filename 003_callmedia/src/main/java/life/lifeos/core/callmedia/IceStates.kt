package life.lifeos.core.callmedia

import dev.onvoid.webrtc.RTCIceConnectionState
import life.lifeos.core.calls.CallConnection

/**
 * Translation from the WebRTC engine's ICE connection states to the domain
 * [CallConnection] signal. `CLOSED` maps to null.
 */
internal object IceStates {
    /**
     * The when has no else, so every engine state must be mapped here.
     */
    fun connection(state: RTCIceConnectionState): CallConnection? =
        when (state) {
            RTCIceConnectionState.CONNECTED,
            RTCIceConnectionState.COMPLETED,
            -> CallConnection.Connected
            RTCIceConnectionState.NEW,
            RTCIceConnectionState.CHECKING,
            -> CallConnection.Connecting
            // DISCONNECTED can still recover, so it maps to Interrupted rather than Failed.
            RTCIceConnectionState.DISCONNECTED -> CallConnection.Interrupted
            RTCIceConnectionState.FAILED -> CallConnection.Failed
            RTCIceConnectionState.CLOSED -> null
        }
}
