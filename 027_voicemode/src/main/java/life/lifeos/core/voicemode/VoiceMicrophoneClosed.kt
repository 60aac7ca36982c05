package life.lifeos.core.voicemode

/**
 * Thrown when the microphone is closed while the call is still pre-connecting.
 */
internal class VoiceMicrophoneClosed : Exception("voice_microphone_closed_during_preconnect")
