package life.lifeos.feature.conversation.voicemode

import life.lifeos.core.contracts.VoiceModeTrigger

/**
 * Entry point for starting a voice session from a trigger.
 */
interface VoiceStarter {
    /**
     * Returns nothing, so the caller learns no outcome from this call.
     */
    fun start(trigger: VoiceModeTrigger)
}
