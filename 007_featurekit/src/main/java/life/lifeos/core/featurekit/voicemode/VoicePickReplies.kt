package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.voicemode.VoicePickPhase
import life.lifeos.core.voicemode.VoicePickReply

/**
 * Answers a pick and moves it between phases, as `VoiceModeCenter` does.
 */
internal interface VoicePickReplies {
    /**
     * VoicePickSend closes a pick by answering with an empty id list.
     */
    suspend fun answer(id: String, attachmentIds: List<String>): VoicePickReply?
    fun move(id: String, phase: VoicePickPhase)
}
