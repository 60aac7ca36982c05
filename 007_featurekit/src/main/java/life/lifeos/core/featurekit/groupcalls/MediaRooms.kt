package life.lifeos.core.featurekit.groupcalls

import life.lifeos.core.calls.RelayMediaSession
import life.lifeos.core.groupcalls.MediaRoomSession
import life.lifeos.core.voicemode.AgentVoiceSession
import life.lifeos.core.voicemode.VoiceSightSupport

/**
 * The driving ports an assembled room engine provides.
 *
 * - [makeSession] — live rooms the group call holds.
 * - [makeRelay] — one relay media session.
 * - [makeVoice] — one agent voice session; null when the engine has none.
 */
class MediaRooms(
    val makeSession: () -> MediaRoomSession,
    val makeRelay: () -> RelayMediaSession,
    val makeVoice: (() -> AgentVoiceSession)? = null,
    /** Screen-sight support for voice sessions; none by default. */
    val voiceSight: () -> VoiceSightSupport = {
        VoiceSightSupport.none
    },
)
