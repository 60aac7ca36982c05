package life.lifeos.core.voicemode

/** An opened room, as the controller's bookkeeping holds it. */
internal class OpenedRoom(
    val roomId: String,
    val sessionId: String,
    val session: AgentVoiceSession,
)
