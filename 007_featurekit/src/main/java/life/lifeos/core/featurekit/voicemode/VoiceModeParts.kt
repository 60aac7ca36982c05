package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.contracts.AppClientPlatform
import life.lifeos.core.sync.KeyValueStore
import life.lifeos.core.voicemode.AgentVoiceSession
import life.lifeos.core.voicemode.VoiceModeApi
import life.lifeos.core.voicemode.VoiceSightSupport

/** What Voice Mode needs from its platform. */
class VoiceModeParts(
    val api: VoiceModeApi,
    val store: KeyValueStore,
    val makeVoice: (() -> AgentVoiceSession)?,
    val platform: AppClientPlatform? = null,
    // Read when it is needed rather than when the parts are built.
    val sight: () -> VoiceSightSupport = { VoiceSightSupport.none },
)
