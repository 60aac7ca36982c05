package life.lifeos.core.featurekit.composer

/**
 * Push-to-Talk recording feedback: whether recording is running, the current
 * [level], and the [elapsed] recording time.
 */
data class VoiceMeter(
    val isRecording: Boolean = false,
    val level: Double = 0.0,
    val elapsed: Double = 0.0,
)
