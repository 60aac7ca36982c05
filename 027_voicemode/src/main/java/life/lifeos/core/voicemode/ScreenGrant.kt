package life.lifeos.core.voicemode

/** An opaque screen-capture grant, handed to [AgentVoiceSession.setScreen]. */
class ScreenGrant(val payload: Any)
