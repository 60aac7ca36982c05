package life.lifeos.core.voicemode

import life.lifeos.core.contracts.AppClientPlatform

/**
 * What the coordinator needs from outside: the server API, the current agent session,
 * the pending session ends, the client platform and the sight support.
 *
 * [sessions] is read on each use, so the coordinator always gets the current session.
 */
class VoiceModePorts(
    val api: VoiceModeApi,
    val sessions: () -> AgentVoiceSession,
    val pending: PendingVoiceEnds,
    val platform: AppClientPlatform? = null,
    val sightSupport: () -> VoiceSightSupport = { VoiceSightSupport.none },
)
