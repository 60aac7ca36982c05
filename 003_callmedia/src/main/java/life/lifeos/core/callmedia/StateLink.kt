package life.lifeos.core.callmedia

import dev.onvoid.webrtc.RTCDataChannel
import dev.onvoid.webrtc.RTCDataChannelBuffer
import dev.onvoid.webrtc.RTCDataChannelState
import dev.onvoid.webrtc.RTCPeerConnection
import java.nio.ByteBuffer
import life.lifeos.core.calls.CallMediaEvent
import life.lifeos.core.calls.CallStateMessage
import life.lifeos.core.observability.Logger

/**
 * The call-state data channel: the link that carries [CallStateMessage]s to the remote party
 * over the peer connection.
 */
internal class StateLink(private val native: EngineResources, private val logger: Logger) {
    /** Opens the call-state data channel on [connection], logging a warning when it is unavailable. */
    fun open(connection: RTCPeerConnection, opened: () -> Unit, emit: (CallMediaEvent) -> Unit) {
        // The channel is created under the label "call-state", and a failure here only logs. The
        // remote party must use the same label.
        nativeOutcome { connection.createDataChannel("call-state", PeerConnectionSetup.stateChannel()) }
            .onSuccess { channel: RTCDataChannel ->
                channel.registerObserver(StateChannelEvents(opened, emit))
                // The channel is stored only after its observer is attached. If creation failed,
                // the field is left as it was.
                native.stateChannel = channel
            }.onFailure { failure ->
                logger.warning("call_state_channel_unavailable", mapOf("reason" to (failure.message ?: "")))
            }
    }

    /** Sends [state] on the open channel; nothing when the channel is absent or not yet open. */
    fun send(state: CallStateMessage) {
        // Messages sent while the channel is missing, connecting or closing are dropped, not
        // queued.
        val channel = native.stateChannel?.takeIf { it.state == RTCDataChannelState.OPEN } ?: return
        nativeOutcome {
            // The false flag sends the encoded bytes as a text message rather than binary.
            channel.send(RTCDataChannelBuffer(ByteBuffer.wrap(state.encoded()), false))
        }.onFailure { failure ->
            logger.warning("call_state_send_failed", mapOf("reason" to (failure.message ?: "")))
        }
    }
}
