package life.lifeos.core.featurekit

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.VoiceModeTrigger
import life.lifeos.core.voicemode.VoiceModeState

/**
 * "Talk to the agent" seam handed to capabilities that can invoke the conversational agent,
 * so they never depend on the conversation API directly.
 *
 * Carries [conversation] so a caller can mount
 * `VoiceModeLauncher(onTrigger = { talkToAgent.start(it) }, pendingTrigger = …, …)`.
 */
public class TalkToAgent(
    /** The features the connected server offers. */
    public val features: StateFlow<Set<ServerFeature>>,
    /** The voice-mode engine's current phase. */
    public val conversation: StateFlow<VoiceModeState>,
    private val handler: (VoiceModeTrigger) -> Unit,
) {
    /** Enters voice mode carrying [trigger]. */
    public fun start(trigger: VoiceModeTrigger) {
        // Forwards every trigger as is: neither features nor conversation is checked here, so any
        // gating by server features or phase is left to the handler.
        handler(trigger)
    }
}
