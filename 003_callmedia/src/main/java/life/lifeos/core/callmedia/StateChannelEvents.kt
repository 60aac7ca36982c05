package life.lifeos.core.callmedia

import dev.onvoid.webrtc.RTCDataChannelBuffer
import dev.onvoid.webrtc.RTCDataChannelObserver
import life.lifeos.core.calls.CallMediaEvent
import life.lifeos.core.calls.CallStateMessage

/**
 * Data-channel observer for call state messages. Messages over 1024 bytes are
 * dropped before the read buffer is allocated.
 */
internal class StateChannelEvents(
    private val opened: () -> Unit,
    private val emit: (CallMediaEvent) -> Unit,
) : RTCDataChannelObserver {
    override fun onBufferedAmountChange(previousAmount: Long) = Unit

    /**
     * Fires on every state change, not only on open.
     */
    override fun onStateChange() = opened()

    override fun onMessage(buffer: RTCDataChannelBuffer) {
        val data = buffer.data
        // Size is checked before copying, so oversized payloads are never allocated; exactly 1024
        // bytes still passes.
        if (data.remaining() > 1024) return
        val bytes = ByteArray(data.remaining()).also(data::get)
        // Payloads that parse to null are dropped without an event.
        CallStateMessage.parse(bytes)?.let { emit(CallMediaEvent.RemoteState(it)) }
    }
}
