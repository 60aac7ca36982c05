package life.lifeos.core.voicemode

import kotlinx.coroutines.flow.FlowCollector

/** Hands each room signal of the rejoined session back to the coordinator. */
internal class RejoinCollector(private val center: VoiceModeCenter, private val next: AgentVoiceSession, private val live: VoiceModeState.Live) : FlowCollector<VoiceRoomSignal> {
    override suspend fun emit(value: VoiceRoomSignal) {
        // Passes the session id captured when collection began, so signals stay tied to that
        // session.
        center.receive(next, live.sessionId, value)
    }
}
