package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.contracts.VoiceModeStage
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState

/**
 * Text for voice-mode stages and states.
 */
object VoiceStageText {
    /** Label for each voice-agent stage; Unknown falls back to Listening. */
    fun stage(stage: VoiceModeStage) = when (stage) {
        // With no else branch, adding a new stage breaks compilation here until it is given a
        // label.
        VoiceModeStage.Connecting -> StringKeys.voiceModeStageConnecting
        VoiceModeStage.Thinking -> StringKeys.voiceModeStageThinking
        VoiceModeStage.Working -> StringKeys.voiceModeStageWorking
        VoiceModeStage.Speaking -> StringKeys.voiceModeStageSpeaking
        VoiceModeStage.AwaitingInput -> StringKeys.voiceModeStageAwaitingInput
        VoiceModeStage.Paused -> StringKeys.voiceModeStagePaused
        VoiceModeStage.Listening, is VoiceModeStage.Unknown ->
            StringKeys.voiceModeStageListening
    }

    /**
     * Text for [state], or null for any state other than Starting and Live.
     */
    fun status(state: VoiceModeState) = when (state) {
        is VoiceModeState.Starting ->
            if (state.muted) StringKeys.nativeVoiceModeAnnounceMuted
            else StringKeys.voiceModeStageConnecting
        is VoiceModeState.Live -> when {
            // Checked in priority order: muted hides reconnecting and paused, and reconnecting
            // hides paused. Only a session with none of these shows the agent's own stage.
            state.muted -> StringKeys.nativeVoiceModeAnnounceMuted
            state.reconnecting -> StringKeys.voiceModeStageReconnecting
            state.paused != null -> StringKeys.voiceModeStagePaused
            else -> stage(state.agent.stage)
        }

        else -> null
    }
}
