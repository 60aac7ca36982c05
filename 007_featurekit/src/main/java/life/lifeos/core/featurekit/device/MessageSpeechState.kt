package life.lifeos.core.featurekit.device

/**
 * Holds the speech playback state: reading, phase, pausable flag, and failure count.
 */
data class MessageSpeechState(
    val reading: String? = null,
    val phase: SpeechPhase = SpeechPhase.Playing,
    val pausable: Boolean = false,
    val failures: Int = 0,
)
